/*
 * Lists comments, showing each comment's text and its date cut to ten characters. Rows come from a
 * ViewHolder cached on each inflated view. When the hide flag is set, each newly inflated row is
 * set GONE.
 */
package com.galvovex.bjkx.bast.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.entity.CommentInfo;
import com.galvovex.bjkx.bast.log.Log;

import java.util.List;

public class FocusCommentAdapter extends BaseAdapter<CommentInfo>
{
	/**
	 * When true, rows are hidden only when first inflated. Recycled rows keep the visibility they
	 * already had.
	 */
	private Boolean flag = false;

	public FocusCommentAdapter(Context context, List<CommentInfo> list)
	{
		super(context, list);

	}

	public FocusCommentAdapter(Context context, List<CommentInfo> list, Boolean ishide)
	{
		super(context, list);
		flag = ishide;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		final CommentInfo item = getItem(position);
		if (item == null)
			Log.w("The item is null.");

		if (convertView == null)
		{
			// Inflated without a parent, so the row's root layout parameters come from the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_focuscomment, null);

			viewHolder = new ViewHolder();
			viewHolder.textView_Comment = (TextView) convertView.findViewById(R.id.textview_comment);
			// The gravity is set once at inflation and carries over to recycled rows.
			viewHolder.textView_Comment.setGravity(Gravity.CENTER_VERTICAL);
			viewHolder.textView_Author = (TextView) convertView.findViewById(R.id.textView_mobile);
			viewHolder.textView_Time = (TextView) convertView.findViewById(R.id.textView_time);

			convertView.setTag(viewHolder);
			if (flag == true)
				convertView.setVisibility(View.GONE);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.textView_Comment.setText(item.getComment());
		// Shows the first 10 characters of the date, e.g. "2014-05-06 12:00" becomes "2014-05-06";
		// shorter dates are shown whole and a missing date is shown empty.
		String date = item.getDate();
		viewHolder.textView_Time.setText(date == null ? "" : (date.length() > 10 ? date.substring(0, 10) : date));
		return convertView;
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0.
		return 0;
	}

	static class ViewHolder
	{

		public TextView textView_Comment;
		public TextView textView_Author;
		public TextView textView_Time;
	}

}
