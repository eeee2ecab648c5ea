/*
 * Callback reporting a click as the view and its list position.
 */
package com.galvovex.bjkx.bast.core;

import android.view.View;

public interface OnMagBtnClickListener {
    public void OnClick(View v,int position);
}
