/*
 * Callback reporting an item long click as the view and its position.
 */
package com.galvovex.bjkx.bast.core;

import android.view.View;

public interface OnShelfItemLongClickListener {
	public void onItemLongClick(View view, int position);


}
