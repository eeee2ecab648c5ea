/*
 * Builds a grid of news photos, pairing each navigation node's text with image bytes at the same
 * position in a parallel list. Bitmaps are produced from those bytes by an image helper, which
 * also receives the base URL.
 */
package com.galvovex.bjkx.bast.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.html.XebNaviNode;
import com.galvovex.bjkx.bast.utils.ImageUtil;

import java.util.List;

/**
 * 新闻图片目录的Adapter
 * 
 */
public class NewsPhotoGridAdapter extends android.widget.BaseAdapter {

    private final Context mContext;

    /**
     * The two lists are read by position, so entry n of the node list goes with entry n of the
     * byte list.
     */
    private final List<XebNaviNode> mContentList;

    private final List<byte[]> mDataList;

    private final String mBaseUrl;

    private final LayoutInflater mInflater;

    public NewsPhotoGridAdapter(Context context, List<XebNaviNode> list, List<byte[]> byteList, String baseurl) {
        mContext = context;
        mContentList = list;
        mDataList = byteList;
        mBaseUrl = baseurl;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mContentList.size();
    }

    @Override
    public Object getItem(int position) {
        return mContentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = null;
        // A row is built only when the position exists in both lists; a missing title or missing
        // bytes returns null.
        if (null != mContentList && (false == mContentList.isEmpty()) && (mContentList.size() > position)) {
            if ((null != mDataList) && (false == mDataList.isEmpty()) && mDataList.size() > position) {
                row = convertView;
                if (null == convertView) {
                    row = mInflater.inflate(R.layout.grid_item_news_photo, parent, false);
                }

                TextView title = (TextView) row.findViewById(R.id.grid_item_txt);
                ImageView image = (ImageView) row.findViewById(R.id.grid_item_img);

                title.setText(mContentList.get(position).getText());

                // The result is set even when it is null, which clears any bitmap a reused row
                // showed.
                Bitmap bitmap = ImageUtil.FetchBitmp(mContext, mDataList.get(position), null, mBaseUrl);

                image.setImageBitmap(bitmap);
            }

        }

        return row;
    }

}
