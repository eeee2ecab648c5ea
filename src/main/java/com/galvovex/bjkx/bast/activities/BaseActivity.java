/*
 * A base FragmentActivity whose onCreate calls initUI and then initData, both empty hooks that
 * subclasses override, and whose onLeftButtonClick finishes the activity.
 */
package com.galvovex.bjkx.bast.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public class BaseActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initUI runs before initData, so data setup can use views prepared in initUI.
		initUI();
		initData();
	}
	
	protected void initUI() {
		
	}
	
	protected void initData() {
		
	}
	
	public void onLeftButtonClick(View v) {
		finish();
	}
}
