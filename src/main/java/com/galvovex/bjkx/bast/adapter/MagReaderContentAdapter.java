/*
 * Supplies rows for a magazine table of contents. Each row shows a title from the content list
 * and, when both a thumbnail id list and a base URL were given, a bitmap fetched from the base URL
 * joined with the id at the same position. The title list, the id list and the category start list
 * are all read by position, so they are expected to line up entry for entry.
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
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.utils.ImageUtil;

import java.util.List;

/**
 * 杂志中目录的Adapter
 * 
 */
public class MagReaderContentAdapter extends android.widget.BaseAdapter {

    private final Context mContext;

    private final List<String> mContentList;

    private List<String> mListIndexImgId;
    
    /**
     * A list kept in step with the rows by position; it is read only through getCategoryStartIdx.
     */
    private List<Integer>categoryStartIdx;

    private final String mBaseUrl;

    private final LayoutInflater mInflater;

    public MagReaderContentAdapter(Context context, List<String> list,List<String>imgId,List<Integer>categoryStartIdx,String baseurl) {
        mContext = context;
        mContentList = list;
        mListIndexImgId = imgId;
        this.categoryStartIdx=categoryStartIdx;
        mBaseUrl = baseurl;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Returns the stored start index for the given position. There is no bounds check, so a
     * position past the end of the list throws from the list's get.
     */
    public int getCategoryStartIdx(int position) {
		return categoryStartIdx.get(position);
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
        // A position outside the title list yields a null row instead of an exception.
        if (null != mContentList && (false == mContentList.isEmpty()) && (mContentList.size() > position)) {
            row = convertView;
            if (null == convertView) {
                row = mInflater.inflate(R.layout.z_mag_content_item, parent, false);
            }
            TextView title = (TextView) row.findViewById(R.id.grid_item_txt);
            ImageView image = (ImageView) row.findViewById(R.id.grid_item_img);
            title.setText(mContentList.get(position));
            //有缩略图信息时加载缩略图，取到图片才显示
            if (mListIndexImgId != null && mBaseUrl != null) {
                // The URL is plain concatenation: base "img/" and id "12.jpg" give "img/12.jpg".
                String url=mBaseUrl + mListIndexImgId.get(position);
                Log.d("++++++++ url = " + url);
                Bitmap bitmap=ImageUtil.GetBitmapFromUrl(mContext, url);
                // When the fetch returns null, the image view is left as it was, so a reused row
                // keeps the bitmap it showed before.
                if(bitmap!=null) {
                    image.setImageBitmap(bitmap);
                }
            }
        }
        return row;
    }
}
