package com.galvovex.bjkx.bast.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter of the navigation bar's tabs, one plain TextView per title (NavView casts each view to
 * TextView).
 */
public class NavBaseAdapter extends android.widget.BaseAdapter {

	private Context mContext;

	private List<String> mList;

	public NavBaseAdapter(Context context, List<String> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		// Only a new view gets its size, colour and gravity here; a recycled view keeps them and
		// only gets its text replaced.
		if (null == convertView) {
			tv = new TextView(mContext);
			// SP units follow the user's font-size setting, so the tab text grows with it.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.0F);
			tv.setTextColor(Color.BLACK);
			tv.setGravity(Gravity.CENTER);
		} else {
			tv = (TextView) convertView;
		}
		tv.setText(mList.get(position));
		return tv;
	}
}
