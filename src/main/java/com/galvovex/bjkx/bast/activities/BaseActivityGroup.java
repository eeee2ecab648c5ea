package com.galvovex.bjkx.bast.activities;

import android.app.ActivityGroup;
import android.os.Bundle;

public class BaseActivityGroup extends ActivityGroup {
	/**
	 * Subclass hooks run in this order, after the ActivityGroup setup, as in BaseActivity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ActivityGroup setup in super runs first, so initUI can set the content view and find
		// views.
		initUI();
		initData();
	}

	protected void initUI() {

	}

	public void initData() {

	}
}
