/*
 * Feeds a list of OrderItem records into a list view, one row per item showing title, info text
 * and an image, with a button on each row that asks the hosting OrderedActivity to show a dialog
 * for that item. The constructor only prepares the inflater. init supplies the list, image loader
 * and display options, and it must run before rows are drawn because getView uses the loader
 * without a null check. Row views are recycled through a Holder stored as the view tag.
 */
package com.galvovex.bjkx.bast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.activities.OrderedActivity;
import com.galvovex.bjkx.cache.OrderItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OnOrderListAdapter extends android.widget.BaseAdapter {
    /**
     * Holds the caller's list itself, not a copy, so changes made on either side show up here, and
     * release empties the caller's list too.
     */
    private  List<OrderItem> mList = null;
    private  Context mContext;
    private LayoutInflater mInflater;
    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader;
    
    public OnOrderListAdapter(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }
    
    public void init(List<OrderItem> list, ImageLoader imageLoader, DisplayImageOptions options){
        mList = list;
        mImageLoader = imageLoader;
        mOptions = options;
    }
    
    public void release(){
        if(mList != null){
            mList.clear(); 
        }
    }
    
    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if(convertView == null){
            // Inflating against parent with attachToRoot false keeps the layout params from the
            // row XML while leaving attachment to the list view.
            convertView = mInflater.inflate(R.layout.order_list_item, parent, false);
            holder = new Holder();
            holder.title = (TextView) convertView.findViewById(R.id.id_orderlist_title);
            holder.descrition = (TextView) convertView.findViewById(R.id.id_orderlist_content);
            holder.image = (ImageView) convertView.findViewById(R.id.id_orderlist_icon);
            holder.btnSub = (Button) convertView.findViewById(R.id.id_orderlist_btn);
            holder.info = (TextView) convertView.findViewById(R.id.id_order_info);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if(mList != null){
            final OrderItem item = mList.get(position);
            if(item != null){
                holder.title.setText(item.getTitle());
                holder.descrition.setText(item.getInfo());
                // A new listener is set on every bind so that a recycled button refers to the item
                // now shown rather than the one it held before; the cast requires the adapter's
                // context to be an OrderedActivity.
                holder.btnSub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((OrderedActivity) mContext).showDialog(item);
                    }
                });
                mImageLoader.displayImage(item.getImg(), holder.image, mOptions);
            }
        }
        return convertView;
    }
    
    class Holder {
        TextView title = null;
        TextView descrition = null;
        ImageView image = null;
        Button btnSub = null;
        TextView info = null;
    }
}
