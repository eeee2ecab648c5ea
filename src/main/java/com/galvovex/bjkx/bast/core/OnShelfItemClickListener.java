/*
 * Callback reporting an item click as the view and its position.
 */
package com.galvovex.bjkx.bast.core;

import android.view.View;

public interface OnShelfItemClickListener {
	public void onItemClick(View view, int position);
}
