/*
 * Shows online news items as list rows, each with a title, a publish date shown as 今天, 昨天 or the
 * plain date, a comment count in parentheses and an optional thumbnail. The list, image loader and
 * display options come from init, and addItem appends to that same list, creating one if none was
 * given. getView builds every row and gets its date label from fomatterDate, which compares
 * against FocusOnlineNewsActivity.currentTimeMills rather than the device clock.
 */
package com.galvovex.bjkx.bast.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.activities.FocusOnlineNewsActivity;
import com.galvovex.bjkx.bast.utils.Utils;
import com.galvovex.bjkx.cache.OnlineNewsInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class FocusNewsListAdapter extends android.widget.BaseAdapter {
	private final Context mContext;
	private List<OnlineNewsInfo> newsItems;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	private final int ATTR_IMPORTANT_NEWS = 1;
	private final int ATTR_SUBJECTS = 2;
	private final int ATTR_INTERVIEW = 3;
	private final int ATTR_DEPTH = 4;
	/**
	 * One formatter is shared by both date strings built in fomatterDate, and SimpleDateFormat
	 * keeps mutable state, so this instance suits calls made on a single thread such as the UI
	 * thread.
	 */
	private final SimpleDateFormat sdf;

	public FocusNewsListAdapter(Context context) {
		mContext = context;
		sdf = new SimpleDateFormat("yyyy-MM-dd");
	}

	/**
	 * Keeps the caller's list by reference, so later addItem calls change that list too;
	 * mImageLoader must be set here before any row with an image is bound.
	 */
	public void init(List<OnlineNewsInfo> list, ImageLoader imageLoader,
			DisplayImageOptions mOptions) {
		this.newsItems = list;
		mImageLoader = imageLoader;
		this.mOptions = mOptions;
	}

	public List<OnlineNewsInfo> getListItem() {
		return newsItems;
	}

	public void addItem(OnlineNewsInfo news) {
		if (newsItems == null) {
			newsItems = new ArrayList<OnlineNewsInfo>();
		}

		newsItems.add(news);
	}

	public void addItem(Collection<? extends OnlineNewsInfo> collection) {
		if (newsItems == null) {
			newsItems = new ArrayList<OnlineNewsInfo>();
		}

		newsItems.addAll(collection);
	}

	@Override
	public int getCount() {
		// Zero until a list exists, so the adapter can be attached before init.
		return newsItems == null ? 0 : newsItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null only when no list exists; an out-of-range position still throws from
		// List.get.
		return newsItems == null ? null : newsItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are ignored, because the base observable throws on a null argument.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Empty or out-of-range cases return null instead of a view, so callers must only ask for
		// positions below getCount.
		if (newsItems == null || newsItems.isEmpty()
				|| newsItems.size() <= position) {
			return null;
		}

		OnlineNewsInfo news = newsItems.get(position);
		// convertView is replaced by a fresh inflation on every call, so recycled rows are not
		// reused.
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.list_item_online_news, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.image = (ImageView) convertView
				.findViewById(R.id.online_news_icon1);
		holder.title = (TextView) convertView
				.findViewById(R.id.online_news_title);
		holder.date = (TextView) convertView.findViewById(R.id.online_news_date);
		holder.commentImage = (ImageView) convertView.findViewById(R.id.foucs_detail_image);
		holder.commentImage.setVisibility(View.VISIBLE);
		holder.commentNum = (TextView) convertView.findViewById(R.id.foucs_detail_comment_num);
		// A comment count of 5 is shown as "(5)".
		holder.commentNum.setText("(" + news.getCommentNum() + ")");
		holder.commentNum.setVisibility(View.VISIBLE);
		convertView.setTag(holder);

		String newsTitle = news.getTitle();
		newsTitle = Utils.ToDBC(newsTitle);
		// Titles longer than 20 characters keep their first 21 characters plus "...": a
		// 25-character title becomes 21 characters followed by "...", 24 in all, before
		// toMultiLine is applied with 30.
		if (newsTitle.length() > 20) {
			newsTitle = newsTitle.substring(0, 20 + 1) + "...";
			newsTitle = Utils
					.toMultiLine(
							newsTitle,
							30);
			holder.title.setText(newsTitle);
		} else {
			newsTitle = Utils
					.toMultiLine(
							newsTitle,
							30);
			holder.title.setText(newsTitle);
		}

		holder.date.setText(fomatterDate(news.getPubTime()));

		// The typeface is created from the asset file on each getView call and applied to both
		// title and date.
		Typeface fonts = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/FZBIAOYSJW.TTF");
		holder.title.setTypeface(fonts);
		holder.date.setTypeface(fonts);

		// Rows without an image URL hide the thumbnail with GONE, so the text takes its space.
		if (TextUtils.isEmpty(news.getImg())) {
			holder.image.setVisibility(View.GONE);
		} else {
			holder.image.setVisibility(View.VISIBLE);
			mImageLoader.displayImage(news.getImg(), holder.image, mOptions);
		}

		return convertView;
	}

	/**
	 * Maps attribute codes 1 to 4 to their label string resources and returns 0 for any other
	 * code, so a caller must check for 0 before using the result as a resource id.
	 */
	private int getNewsAttrResId(int newsAttr) {
		int attrResId = 0;
		switch (newsAttr) {
		case ATTR_IMPORTANT_NEWS:
			attrResId = R.string.attr_important_news;
			break;
		case ATTR_SUBJECTS:
			attrResId = R.string.attr_subjects;
			break;
		case ATTR_INTERVIEW:
			attrResId = R.string.attr_interview;
			break;
		case ATTR_DEPTH:
			attrResId = R.string.attr_depth;
			break;
		default:
			break;
		}

		return attrResId;
	}

	private String fomatterDate(String timeDate) {
		String newFormat = "";
		if(TextUtils.isEmpty(timeDate)){
			newFormat = "";
		} else {
			// Keeps the leading yyyy-MM-dd part, so a non-empty pubTime must be at least ten
			// characters long.
			timeDate = timeDate.substring(0, 10);
			// "Today" is the server time of the focus list, not the system clock.
			String currentDay = sdf.format(new Date(
					FocusOnlineNewsActivity.currentTimeMills));
			// 昨天毫秒数 = 当前毫秒数 - 一天秒数 * 1000
			String yesterdayDate = sdf.format(new Date(
					FocusOnlineNewsActivity.currentTimeMills - 24 * 60 * 60
							* 1000));
			// Yesterday is the server time minus 86,400,000 ms, formatted the same way; plain
			// string equality on the ten-character date picks the label, and any other day falls
			// back to the date itself.
			if (timeDate.equals(currentDay)) {
				newFormat = "今天";
			} else if (timeDate.equals(yesterdayDate)) {
				newFormat = "昨天";
			} else {
				newFormat = timeDate.substring(0, 10);
			}
		}
		return newFormat;
	}

	private class ViewHolder {
		public ImageView image;
		public TextView title;
		public TextView date;
		public ImageView commentImage;
		public TextView commentNum;
	}

}
