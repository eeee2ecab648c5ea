/*
 * Lists news headlines with descriptions and gives position 0 a header layout with a banner image.
 * init must supply the image loader and display options before the list shows position 0, because
 * that row calls the loader. When the banner bitmap arrives, a listener sizes the image view to
 * the screen width while keeping the bitmap's aspect ratio.
 */
package com.galvovex.bjkx.bast.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.ConfigManager;
import com.galvovex.bjkx.bast.html.XebNaviNode;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * 咨讯首页新闻列表Adapter
 * 
 */
public class NewsTitleListAdapter extends android.widget.BaseAdapter {

    private final Context mContext;

    private final List<XebNaviNode> mContentList;

    /**
     * This stays null until init runs; only the first row uses it.
     */
    private ImageLoader mImageLoader;

    private DisplayImageOptions mOptions;

    /**
     * Here the base URL is the banner image address loaded into the first row, not a prefix for
     * other entries.
     */
    private final String mBaseUrl;

    private ConfigManager cfgMgr;

    public NewsTitleListAdapter(Context context, List<XebNaviNode> list, String baseUrl) {

        mContext = context;
        mContentList = list;
        mBaseUrl = baseUrl;
        cfgMgr = new ConfigManager(mContext);
    }

    public void init(ImageLoader imageLoader, DisplayImageOptions options) {
        mImageLoader = imageLoader;
        mOptions = options;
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
        if (null != mContentList && (false == mContentList.isEmpty()) && (mContentList.size() > position)) {
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            // convertView is never used; each call inflates a fresh row, so the first row's
            // distinct layout is never handed to another position.
            if (position == 0) {
                row = mInflater.inflate(R.layout.list_item_newstitle_first, parent, false);
                ImageView titleImg = (ImageView) row.findViewById(R.id.titile_img);
                mImageLoader.displayImage(mBaseUrl, titleImg, mOptions, new AnimateFirstDisplayListener());
            } else {
                row = mInflater.inflate(R.layout.list_item_newstitle, parent, false);
            }
            TextView title = (TextView) row.findViewById(R.id.list_item_news_tittle);
            TextView discrib = (TextView) row.findViewById(R.id.list_item_news_description);
            // A null title is treated as empty. A blank or whitespace-only title leaves the
            // layout's default text in place.
            String titletxt = (mContentList.get(position).getText() == null) ? "" : mContentList.get(position)
                    .getText();
            if (!TextUtils.isEmpty(titletxt.trim())) {
                title.setText(mContentList.get(position).getText());
            }
            String description = (mContentList.get(position).getDescription() == null) ? "" : mContentList
                    .get(position).getDescription();
            // A blank description hides its view with INVISIBLE, so the view still takes up its
            // space.
            if (!TextUtils.isEmpty(description.trim())) {
                discrib.setText(mContentList.get(position).getDescription());
            } else {
                discrib.setVisibility(View.INVISIBLE);
            }
        }
        return row;
    }

    /**
     * Resizes the banner once its bitmap is ready, using the screen width from the configuration
     * manager.
     */
    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (null != loadedImage) {
                ImageView titleImg = (ImageView) view;
                // Recreates the manager if it is missing, so the width lookup always has a source.
                if (null == cfgMgr) {
                    cfgMgr = new ConfigManager(mContext);
                }
                // The bitmap already loaded for this callback is used as is.
                if (null != loadedImage) {
                    int b_w = loadedImage.getWidth();
                    int b_h = loadedImage.getHeight();
                    int s_w = cfgMgr.getWidthPixels();
                    // Height scales with width: a 600x300 bitmap on a screen 1080 pixels wide
                    // gives 1080 by 540. Integer division drops any remainder.
                    int s_h = b_h * s_w / b_w;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(s_w, s_h);
                    titleImg.setLayoutParams(params);
                    titleImg.setImageBitmap(loadedImage);
                }
            }
        }

    }
}
