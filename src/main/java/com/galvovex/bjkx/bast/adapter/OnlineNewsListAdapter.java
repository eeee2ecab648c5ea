/*
 * Adapts a list of OnlineNewsInfo to plain news rows with a title, a relative date and an optional
 * image. The constructor sets up date formatting, and init supplies the list, image loader and
 * display options. addItem can grow the list afterwards and creates it if init never gave one.
 * getView binds rows through a recycled ViewHolder and compares dates with the static
 * SubOnlineNewsListActivity.currentTimeMills, a moment shared with that activity.
 */
package com.galvovex.bjkx.bast.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.activities.SubOnlineNewsListActivity;
import com.galvovex.bjkx.bast.utils.Utils;
import com.galvovex.bjkx.cache.OnlineNewsInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 新闻以及消息列表数据适配器
 */
public class OnlineNewsListAdapter extends android.widget.BaseAdapter {
    private final Context mContext;
    /**
     * Attribute codes matched by getNewsAttrResId; any other value maps to 0.
     */
    private final static int ATTR_IMPORTANT_NEWS = 1;//要闻
    private final static int ATTR_SUBJECTS = 2;// 专题
    private final static int ATTR_INTERVIEW = 3;// 专访
    private final static int ATTR_DEPTH = 4;// 深度
    /**
     * Null until init or addItem; getCount, getItem and getView treat null as an empty list.
     */
    private List<OnlineNewsInfo> newsItems;// 新闻列表

    private final SimpleDateFormat sdf;

    /**
     * 图片缓存
     */
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    public OnlineNewsListAdapter(Context context) {
        mContext = context;
        sdf = new SimpleDateFormat("yyyy-MM-dd");

    }

    /**
     * 适配器初始化 注册的对象信息
     */
    public void init(List<OnlineNewsInfo> list, ImageLoader imageLoader,
            DisplayImageOptions options) {
        // Keeps the caller's list itself, so later addItem calls also add to the caller's list.
        newsItems = list;
        mImageLoader = imageLoader;
        mOptions = options;

    }

    /**
     * 获取列表信息
     */
    public List<OnlineNewsInfo> getListItem() {
        return newsItems;
    }

    /**
     * 添加一个新的项目到列表中
     * 
     * @param item
     *            列表选项对象
     */
    public void addItem(OnlineNewsInfo item) {
        // Creates the list on first use so items can be added before init. Observers are not
        // notified, so notifyDataSetChanged is needed to redraw.
        if (newsItems == null) {
            newsItems = new ArrayList<OnlineNewsInfo>();
        }
        newsItems.add(item);
    }

    /**
     * 添加多个新的项目到列表中
     * 
     * @param item
     *            新的列表选项对象
     */
    public void addItem(Collection<? extends OnlineNewsInfo> item) {
        if (newsItems == null) {
            newsItems = new ArrayList<OnlineNewsInfo>();
        }
        // Adds items in the collection's iteration order; a null collection makes addAll throw.
        newsItems.addAll(item);
    }

    /**
     * 返回列表中的总条目数量
     * 
     * @return 条目数量值
     */
    @Override
    public int getCount() {
        return (newsItems == null) ? 0 : newsItems.size();
    }

    /**
     * 获取列表项Item
     * 
     * @param position
     *            指定的位置
     * @return
     */
    @Override
    public Object getItem(int position) {
        return (newsItems == null) ? null : newsItems.get(position);
    }

    /*
     * 获取ViewItem的对应对象Id (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Null observers are ignored rather than passed on to the superclass.
        if (observer != null)
            super.unregisterDataSetObserver(observer);
    }

    /**
     * 新闻列表显示
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View mItem = null;
        // The size check means a position past the end returns null instead of throwing
        // IndexOutOfBoundsException from get.
        if (this.newsItems != null && !this.newsItems.isEmpty()
                && this.newsItems.size() > position) {
            mItem = convertView;
            ViewHolder holder = null;
            if (mItem == null) {
                mItem = LayoutInflater.from(this.mContext).inflate(
                        R.layout.list_item_online_news, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) mItem
                        .findViewById(R.id.online_news_icon1);
                holder.title = (TextView) mItem
                        .findViewById(R.id.online_news_title);

                // Loaded only for newly inflated rows; recycled rows keep the typeface already set
                // on their views.
                Typeface fonts = Typeface.createFromAsset(
                        this.mContext.getAssets(), "fonts/FZBIAOYSJW.TTF");

                holder.title.setTypeface(fonts);
                holder.date = (TextView) mItem
                        .findViewById(R.id.online_news_date);
                holder.date.setTypeface(fonts);
                mItem.setTag(holder);
            } else {
                holder = (ViewHolder) mItem.getTag();
            }

            // 当前项的对象内容
            final OnlineNewsInfo item = newsItems.get(position);
            String newsTitle = item.getTitle();
            newsTitle = Utils.ToDBC(newsTitle);
            // Measured after ToDBC. For example, a 25-character title is cut to 21 characters plus
            // "...", 24 in all, before the split, while 20 characters or fewer go to the split
            // unchanged.
            if (newsTitle.length() > 20) {
                newsTitle = newsTitle.substring(0, 21) + "...";
                newsTitle = Utils.toMultiLine(newsTitle, 26);
                holder.title.setText(newsTitle);

            } else {
                newsTitle = Utils.toMultiLine(newsTitle, 26);
                holder.title.setText(newsTitle);

            }

            holder.date.setText(fomatterDate(item.getPubTime()));

            getNewsAttrResId(item.getAttr());
            // 没有图片地址时隐藏图片
            if (TextUtils.isEmpty(item.getImg())) {
                // Visibility is reset in both branches because the row may be recycled from one in
                // the other state.
                holder.image.setVisibility(View.GONE);
            } else {
                holder.image.setVisibility(View.VISIBLE);
                mImageLoader.displayImage(item.getImg(), holder.image, mOptions);
            }

        }
        return mItem;
    }

    /**
     * 构造新闻列表缓存容器
     * 
     */
    private class ViewHolder {
        public TextView title;
        public TextView date;
        public ImageView image;
    }

    /**
     * 获取新闻属性对应的字符串资源Id
     * 
     * @param attr
     *            属性值
     * @return int 返回对应资源Id
     */
    private int getNewsAttrResId(int attr) {
        // Codes 1 to 4 map to their string resources; any other code leaves 0, which is not a
        // valid resource id.
        int resId = 0;
        switch (attr) {
        case ATTR_IMPORTANT_NEWS:
            resId = R.string.attr_important_news;
            break;
        case ATTR_SUBJECTS:
            resId = R.string.attr_subjects;
            break;
        case ATTR_INTERVIEW:
            resId = R.string.attr_interview;
            break;
        case ATTR_DEPTH:
            resId = R.string.attr_depth;
            break;

        }
        return resId;
    }

    private AssetManager getAssets() {
        return null;
    }

    /**
     * 日期格式化规则
     */
    private String fomatterDate(String pubTime) {
        // Null or empty input gives an empty string. Any other pubTime must have at least ten
        // characters starting with a yyyy-MM-dd date, because its first ten characters are
        // compared and returned.
        if (TextUtils.isEmpty(pubTime)) {
            return "";
        }
        final String prefix = pubTime.substring(0, 10);
        // 获取时间当天时间
        final String today = sdf.format(new Date(
                SubOnlineNewsListActivity.currentTimeMills));

        // 获取前一天的日期
        final String yesterday = sdf.format(new Date(
                SubOnlineNewsListActivity.currentTimeMills - 24 * 60 * 60
                        * 1000));

        // For example, a date part equal to the formatted reference day shows the today label, one
        // equal to the day before shows the yesterday label, and anything else shows the date part
        // alone.
        if (prefix.equals(today)) {
            return "今天";
        } else if (prefix.equals(yesterday)) {
            return "昨天";
        } else {
            return pubTime.substring(0, 10);
        }
    }

}
