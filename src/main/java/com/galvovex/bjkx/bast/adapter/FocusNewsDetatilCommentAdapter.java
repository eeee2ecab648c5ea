/*
 * Shows at most three comments in a preview with a custom font, each with its text, masked author,
 * date cut to ten characters and a portrait from ImageLoader. A label view is made visible on the
 * row inflated for position 0. init must run before the first getView, because portraits use
 * mImageLoader and mOptions. Any empty field, or one whose text is "null" in any case, is shown
 * blank.
 */
package com.galvovex.bjkx.bast.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.entity.CommentInfo;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FocusNewsDetatilCommentAdapter extends BaseAdapter<CommentInfo>
{
	private Boolean flag = false;
	private List<CommentInfo> commentItems;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	public FocusNewsDetatilCommentAdapter(Context context, List<CommentInfo> list)
	{
		super(context, list);

	}

	public FocusNewsDetatilCommentAdapter(Context context, List<CommentInfo> list, Boolean ishide)
	{
		super(context, list);
		flag = ishide;
	}

	/**
	 * Stores the comment list, the image loader and the display options. The loader and options
	 * are needed by getView, so call this first.
	 */
	public void init(List<CommentInfo> commentItems, ImageLoader imageLoader, DisplayImageOptions options)
	{
		this.commentItems = commentItems;
		this.mImageLoader = imageLoader;
		this.mOptions = options;
	}

	@Override
	public int getCount()
	{
		int count = getList().size();
		// Caps the rows at three. Five comments give 3 rows, and two comments give 2.
		return count >= 3 ? 3 : count;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// The font is loaded from assets on every call, but it is applied only when a row is
		// inflated.
		Typeface fonts = Typeface.createFromAsset(getContext().getAssets(), "fonts/FZBIAOYSJW.TTF");
		ViewHolder viewHolder;
		final CommentInfo item = getItem(position);
		if (item == null)
			Log.w("The item is null.");

		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_focuscomment, null);

			viewHolder = new ViewHolder();

			viewHolder.image = (TextView) convertView.findViewById(R.id.image_rdpl);
			// The label is turned on only when a row is inflated for position 0. A recycled row
			// keeps whatever state it had before.
			if (position == 0)
			{
				viewHolder.image.setVisibility(View.VISIBLE);
			}
			viewHolder.portrait = (ImageView) convertView.findViewById(R.id.portrait);

			viewHolder.textView_Comment = (TextView) convertView.findViewById(R.id.textview_comment);
			viewHolder.textView_Comment.setTypeface(fonts);
			viewHolder.textView_Comment.setGravity(Gravity.CENTER_VERTICAL);

			viewHolder.textView_Author = (TextView) convertView.findViewById(R.id.textView_mobile);
			viewHolder.textView_Author.setTypeface(fonts);

			viewHolder.textView_Time = (TextView) convertView.findViewById(R.id.textView_time);
			viewHolder.textView_Time.setTypeface(fonts);

			convertView.setTag(viewHolder);
			// Rows are hidden only when first inflated.
			if (flag == true)
				convertView.setVisibility(View.GONE);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Empty values and the literal text "null" leave the field blank.
		if (item.getComment() != null && !"".equals(item.getComment()) && !"null".equalsIgnoreCase(item.getComment()))
		{
			viewHolder.textView_Comment.setText(item.getComment());
		}
		else
		{
			viewHolder.textView_Comment.setText("");
		}

		if (item.getAuthor() != null && !"".equals(item.getAuthor()) && !"null".equalsIgnoreCase(item.getAuthor()))
		{
			// The author text is shown through the masking helper rather than as given.
			viewHolder.textView_Author.setText(Utils.getAsteriskUserMobile(item.getAuthor()));
		}
		else
		{
			viewHolder.textView_Author.setText("");
		}
		if (item.getDate() != null && !"".equals(item.getDate()) && !"null".equalsIgnoreCase(item.getDate()))
		{
			// Shows the first 10 characters of the date; a shorter date is shown whole.
			viewHolder.textView_Time.setText(item.getDate().length() > 10 ? item.getDate().substring(0, 10) : item.getDate());
		}
		else
		{
			viewHolder.textView_Time.setText("");
		}

		String type;
		// A missing, empty or "null" type is treated as "1".
		if (item.getType() != null && !"".equals(item.getType()) && !"null".equalsIgnoreCase(item.getType()))
		{
			type = item.getType();
		}
		else
		{
			type = "1";
		}
		// For an empty portrait, the pending load for this recycled ImageView is cancelled, its
		// image is cleared, and the default background is shown.
		if (TextUtils.isEmpty(item.getProtrait()))
		{
			mImageLoader.cancelDisplayTask(viewHolder.portrait);
			viewHolder.portrait.setImageDrawable(null);
			viewHolder.portrait.setBackgroundResource(R.drawable.comment_wy);
		}
		else
		{
			viewHolder.portrait.setVisibility(View.VISIBLE);
			// Any type except "1" loads the URL as given. Type "1" adds "?number=" and the current
			// milliseconds, so each display asks for a new URL and skips any cached copy.
			if (type != "1" && !"1".equals(type) && !type.equals("1"))
			{

				mImageLoader.displayImage(item.getProtrait(), // 读取
						viewHolder.portrait, mOptions);
			}
			else
			{
				mImageLoader.displayImage(item.getProtrait() + "?number=" + System.currentTimeMillis(), // 读取
						viewHolder.portrait, mOptions);
			}
			System.out.println(item.getAuthor() + " : " + item.getProtrait());
		}

		return convertView;
	}

	@Override
	public long getItemId(int position)
	{
		// Each row's id is its position.
		return position;
	}

	static class ViewHolder
	{
		public ImageView portrait;
		public TextView textView_Comment;
		public TextView textView_Author;
		public TextView textView_Time;
		public TextView image;
	}

	@Override
	public CommentInfo getItem(int position)
	{
		// A position past the end of the list throws IndexOutOfBoundsException.
		CommentInfo item = getList().get(position);
		return item;
	}

}
