/*
 * Feeds a ViewPager with one SmartImageView per image URL in the given list. Optional loading and
 * fallback drawables are set through the two setters before pages are built. instantiateItem picks
 * the setImageUrl overload that matches which drawables exist, adds the view to the pager and
 * returns that view as the page key. destroyItem cancels the view's pending task and removes it,
 * and isViewFromObject depends on the view and the key being the same object.
 */
package com.galvovex.bjkx.bast.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.widget.SmartImageView;

import java.util.List;

/**
 * 杂志内容ViewPager的Adapter
 * 
 */
public class MagReaderPagerAdapter extends PagerAdapter {

    // 图片地址链表
    private List<String> mList = null;

    private Context mContext = null;

    /**
     * Resource ids stay 0 until a setter runs; only ids greater than zero are resolved into
     * drawables.
     */
    private Integer mloadingResource = 0;

    private Integer mfallbackResource = 0;

    private Drawable mloadingDrawable = null;

    private Drawable mfallbackDrawable = null;

    public MagReaderPagerAdapter(Context mContxt, List<String> datalist) {
        mList = datalist;
        mContext = mContxt;
    }

    // 预加载资源
    public void setLoadingResource(Integer resInt) {
        mloadingResource = resInt;
        try {
            if (mloadingDrawable == null && mloadingResource > 0) {
                mloadingDrawable = mContext.getResources().getDrawable(mloadingResource);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    // 下载失败替换资源
    public void setFallbackResource(Integer resInt) {
        mfallbackResource = resInt;
        try {
            if (null == mfallbackDrawable && mfallbackResource > 0) {
                mfallbackDrawable = mContext.getResources().getDrawable(mfallbackResource);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because instantiateItem returns the SmartImageView it added.
        SmartImageView view = (SmartImageView) object;
        view.cancelTask();
        ((ViewPager) container).removeView(view);
        Log.d("pager adapter-----destroyItem ViewGroup");
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d("pager adapter-----instantiateItem ViewGroup");
        SmartImageView img = new SmartImageView(mContext);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        // With both drawables set, the fallback is passed before the loading drawable. With only a
        // loading drawable, the fallback slot is null. With only a fallback, the two-argument
        // overload is used.
        if (mloadingDrawable != null && mfallbackDrawable != null) {
            img.setImageUrl(mList.get(position), mfallbackDrawable, mloadingDrawable);
        } else if (mloadingDrawable != null) {
            img.setImageUrl(mList.get(position), null, mloadingDrawable);
        } else if (mfallbackDrawable != null) {
            img.setImageUrl(mList.get(position), mfallbackDrawable);
        } else {
            img.setImageUrl(mList.get(position));
        }
        ((ViewPager) container).addView(img, 0);
        return img;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
