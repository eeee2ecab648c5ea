/*
 * Callback that relays an activity result's request code, result code and intent.
 */
package com.galvovex.bjkx.bast.core;

import android.content.Intent;

public interface OnTabActivityResultListener<FocusOnlineNewsActivity> {
public void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
