/*
 * Lists saved collection entries, each with a title, a publish time and a picture. Each newly
 * inflated row loads a font from the app's assets for both text views. Pictures go through the
 * shared universal image loader using the options built in the constructor.
 */
package com.galvovex.bjkx.bast.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.entity.MyCollection;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

/**
 * 我的收藏的ListView的Adapter
 * 
 */
public class MyCollectionListAdapter extends android.widget.BaseAdapter {

    private Context context;

    private List<MyCollection> mList;

    /**
     * This is the loader's single shared instance, which is configured outside this adapter.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    private DisplayImageOptions mPagerOptions;

    public MyCollectionListAdapter(List<MyCollection> list, Context context) {
        this.context = context;
        mList = list;

        // One background drawable serves as the placeholder while loading, for an empty URI and on
        // failure. Images are cached on disk, stretched to the view, decoded as RGB_565 and faded
        // in over 300 ms.
        mPagerOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.list_item_news_bg)
                .showImageForEmptyUri(R.drawable.list_item_news_bg).showImageOnFail(R.drawable.list_item_news_bg)
                .cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();
    }

    @Override
    public int getCount() {
        // Both branches return the list size; a null list would throw here.
        return (!mList.isEmpty()) ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;

        if (null == convertView) {
            // The row is inflated with no parent, so no parent layout parameters are applied to
            // its root.
            view = LayoutInflater.from(context).inflate(R.layout.mycollection_listview_item, null, false);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.title);
            // The typeface is created from the asset for every newly inflated row; recycled rows
            // keep the font they were given.
            Typeface fonts = Typeface.createFromAsset(context.getAssets(), "fonts/FZBIAOYSJW.TTF");
            holder.title.setTypeface(fonts);
            holder.date = (TextView) view.findViewById(R.id.time);
            holder.date.setTypeface(fonts);

            holder.img = (ImageView) view.findViewById(R.id.collection_img);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        MyCollection coll = mList.get(position);
        // Appending "" turns a null title into the text "null" rather than passing null to
        // setText.
        holder.title.setText(coll.getTitle() + "");
        holder.date.setText(coll.getPubTime());

        // mPagerOptions is passed here, so the placeholders, disk cache and fade are used.
        mImageLoader.displayImage(coll.getImg(), holder.img, mPagerOptions);

        return view;
    }

    private class ViewHolder {

        public ImageView img;

        public TextView title;

        public TextView date;
    }
}
