package com.galvovex.bjkx.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galvovex.bjkx.bast.adapter.MagReaderContentAdapter;

/**
 * Popup of a magazine's contents: a list of its chapters over the reader. A click on a row is
 * passed to the listener given with the row's position.
 */
public class MagContentView extends PopupWindow {

	private final View mAnchor;

	private final ListView mListView;

	private MagReaderContentAdapter mAdapter;

	public MagContentView(Context context, View anchor, AdapterView.OnItemClickListener listener) {
		super(context);
		mAnchor = anchor;
		mListView = new ListView(context);
		// A transparent cache hint stops the list from drawing a solid background while it
		// scrolls.
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setOnItemClickListener(listener);
		setContentView(mListView);
		// Wrap content sizes the popup to the list.
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background lets a touch outside the popup, or the back key, dismiss it.
		setBackgroundDrawable(new ColorDrawable(0xF0FFFFFF));
		// Focusable, so the back key goes to the popup.
		setFocusable(true);
		setOutsideTouchable(true);
	}

	/**
	 * Shows the popup with its top left corner at (x, y) of the anchor's window.
	 */
	public void showMagContentView(int x, int y) {
		showAtLocation(mAnchor, Gravity.LEFT | Gravity.TOP, x, y);
	}

	public void setMagConentAdapter(MagReaderContentAdapter adapter) {
		// Kept for getMagContentAdapter; the list holds the same adapter.
		mAdapter = adapter;
		mListView.setAdapter(adapter);
	}

	public MagReaderContentAdapter getMagContentAdapter() {
		return mAdapter;
	}
}
