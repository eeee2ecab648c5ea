/*
 * Adapts a list of OnlineNewsInfo to news rows that show an image, a title fitted to length, a
 * relative date and, for one category only, a comment count. init builds image display options and
 * takes the list, loader and options from the caller, and getView binds each row through a
 * recycled ViewHolder. Dates are judged against the static NewsFragment.currentTimeMills, so they
 * read relative to that shared moment rather than the clock at draw time. updateCommentSize edits
 * an item in place and leaves redrawing to the caller.
 */
package com.galvovex.bjkx.bast.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.fragment.NewsFragment;
import com.galvovex.bjkx.bast.utils.Utils;
import com.galvovex.bjkx.cache.OnlineNewsInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 新闻以及消息列表数据适配器
 */
public class OnlineNewsAdapter extends BaseAdapter<OnlineNewsInfo> {
	@SuppressLint("SimpleDateFormat")

	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions mOptions;
	protected DisplayImageOptions mPagerOptions;
	private final Context mContext;
	/**
	 * Same list reference given to the constructor or to init; getItem and getView read from it
	 * directly.
	 */
	private List<OnlineNewsInfo> newsItems;// 新闻列表
	View viewHeader;
	private LinearLayout viewFlowHeader;

	private final SimpleDateFormat sdf;

	public OnlineNewsAdapter(Context context, List<OnlineNewsInfo> list) {
		super(context, list);
		mContext = context;
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		newsItems = list;
	}

	/**
	 * 适配器初始化 注册的对象信息
	 */
	public void init(List<OnlineNewsInfo> list, ImageLoader imageLoader,
			DisplayImageOptions options) {

			mOptions = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.online_news_top)
					// 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.online_news_top)
					// 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.online_news_top)
					// 设置图片加载/解码过程中错误时候显示的图片
					.cacheInMemory() // 设置下载的图片是否缓存在内存中
					.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
			.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300))
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.build();

			mPagerOptions = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.list_item_news_bg).showImageForEmptyUri(R.drawable.list_item_news_bg)
					.showImageOnFail(R.drawable.list_item_news_bg).cacheOnDisc()
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();

		newsItems = list;
		this.mImageLoader = imageLoader;
		this.mOptions = options;
	}

	/**
	 * 获取列表信息
	 */
	public List<OnlineNewsInfo> getListItem() {
		return newsItems;
	}

	/**
	 * 获取列表项Item
	 * 
	 * @param position
	 *            指定的位置
	 * @return
	 */
	@Override
	public OnlineNewsInfo getItem(int position) {
		return newsItems == null ? null : newsItems.get(position);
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

	/**
	 * 新闻列表显示
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View mItem = null;
		// When the list is null or empty nothing is bound and null is returned, even if a recycled
		// view was offered.
		if (this.newsItems != null && !this.newsItems.isEmpty()) {
			mItem = convertView;
			ViewHolder holder = null;
			if (mItem == null) {
				mItem = LayoutInflater.from(this.mContext).inflate(
						R.layout.list_item_online_news3, parent, false);
				holder = new ViewHolder();

				final LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				viewHeader = mInflater.inflate(R.layout.viewflow, null);
				viewFlowHeader = (LinearLayout) viewHeader
						.findViewById(R.id.sub_viewflow_header);
				holder.image = (ImageView) mItem
						.findViewById(R.id.online_news_icon1);
				holder.title = (TextView) mItem
						.findViewById(R.id.online_news_title);
				holder.date = (TextView) mItem
						.findViewById(R.id.online_news_date);

				// The font is loaded from assets only when a new row is inflated; recycled rows
				// keep the typeface already set on their views.
				Typeface fonts = Typeface.createFromAsset(
						this.mContext.getAssets(), "fonts/FZBIAOYSJW.TTF");

				holder.title.setTypeface(fonts);
				holder.date.setTypeface(fonts);
				holder.commentImage = (ImageView) mItem
						.findViewById(R.id.foucs_detail_image);
				holder.commentText = (TextView) mItem
						.findViewById(R.id.foucs_detail_comment_num);
				
				mItem.setTag(holder);
			} else {
				holder = (ViewHolder) mItem.getTag();
			}

			// 当前项的对象内容
			final OnlineNewsInfo item = newsItems.get(position);
			// Only items whose category equals this value show the comment icon and count.
			if(!"热点聚焦".equals(item.getCategory())){
				// Visibility is set in both branches because a recycled row may still carry the
				// state of a row from the other category.
				holder.commentImage.setVisibility(View.GONE);
				holder.commentText.setVisibility(View.GONE);
			} else {
				holder.commentImage.setVisibility(View.VISIBLE);
				holder.commentText.setVisibility(View.VISIBLE);
			}
			String newsTitle = item.getTitle();
			mImageLoader.displayImage(item.getImg(), holder.image, mOptions);

			// The length test runs on the converted title. For example, a 30-character title
			// becomes its first 21 characters plus "...", 24 characters in all, before it is split
			// for display, while a title of exactly 20 characters is left whole.
			newsTitle = Utils.ToDBC(newsTitle);
			if (newsTitle.length() > 20) {
				newsTitle = newsTitle.substring(0, 21) + "...";
				newsTitle = Utils.toMultiLine(newsTitle, 26);
				holder.title.setText(newsTitle);

			} else {
				newsTitle = Utils.toMultiLine(newsTitle, 26);
				holder.title.setText(newsTitle);

			}

			holder.date.setText(fomatterDate(item.getPubTime()));
			// Written for every row in parentheses, so a count of 5 shows as (5); rows outside the
			// category still get the text, only hidden.
			holder.commentText.setText("(" + item.getCommentNum() + ")");

			// 没有图片地址时隐藏图片
			if (TextUtils.isEmpty(item.getImg())) {
				// GONE takes the image out of the layout when there is no address; the other
				// branch restores it for rows that are recycled.
				holder.image.setVisibility(View.GONE);
			} else {
				holder.image.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(item.getImg(), holder.image, mOptions);
			}

		}
		return mItem;
	}

	/**
	 * 日期格式化规则
	 */
	private String fomatterDate(String pubTime) {
		// Null or empty input gives an empty string. Any other pubTime must have at least ten
		// characters starting with a yyyy-MM-dd date, because its first ten characters are both
		// compared and returned.
		if (TextUtils.isEmpty(pubTime)) {
			return "";
		}
		final String prefix = pubTime.substring(0, 10);
		// 获取时间当天时间
		final String today = sdf.format(new Date(
				NewsFragment.currentTimeMills));

		// 获取前一天的日期
		final String yesterday = sdf.format(new Date(
				NewsFragment.currentTimeMills - 24 * 60 * 60
						* 1000));

		// For example, a pubTime whose date part equals the formatted reference day gives the
		// today label, one equal to the day before gives the yesterday label, and any other gives
		// the date part alone.
		if (prefix.equals(today)) {
			return "今天";
		} else if (prefix.equals(yesterday)) {
			return "昨天";
		} else {
			return pubTime.substring(0, 10);
		}
	}
	/**
	 * 更新评论数
	 */
	public void updateCommentSize(String id,int commentSize){
		// Updates only the first item with a matching id, in the shown list; the caller
		// must refresh the view to show the new count.
		if(!TextUtils.isEmpty(id)){
			// A null or empty id, or a null or empty list, leaves every item unchanged; the new
			// count is stored as its decimal string.
			final List<OnlineNewsInfo> mList = newsItems;
			if(mList != null && mList.size() > 0){
				for(OnlineNewsInfo info : mList){
					final String mId = info.getId();
					if(id.equals(mId)){
						info.setCommentNum(String.valueOf(commentSize));
						break;
					}
				}
			}
		}
	}

	private class ViewHolder {
		public View topView;
		public TextView commentText;
		public ImageView commentImage;
		public ImageView image;
		public TextView date;
		public TextView title;
	}
}
