package com.galvovex.bjkx.bast.activities;

import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.ConfigManager;
import com.galvovex.bjkx.bast.adapter.SettingListItemAdapter;

/**
 * The settings screen ("更多设置"): one list whose rows, and what a tap on each does, come from
 * SettingListItemAdapter.
 */
public class MoreSettingActivity extends BaseActivity {

	private SettingListItemAdapter mAdapter;

	@Override
	protected void initUI() {
		setContentView(R.layout.z_more_settings);
		((TextView) findViewById(R.id.title_header_mid)).setText(R.string.z_more_settings);
	}

	@Override
	protected void initData() {
		// initData runs after initUI, so the list view already exists.
		mAdapter = new SettingListItemAdapter(this);
		mAdapter.setConfigManager(new ConfigManager(this));
		// The rows appear in the order of these ids.
		mAdapter.setList(new int[] {
				R.string.z_setting_account_management,
				R.string.z_setting_nowifi_autoplay,
				R.string.z_setting_autodownloadpaper,
				R.string.z_settinge_paperfonts,
				R.string.z_setting_feedback,
				R.string.z_setting_about,
				R.string.z_setting_update,
				R.string.z_setting_app_recommendation });
		ListView listView = (ListView) findViewById(R.id.setting_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The account row and the update badge show what changed on the screens they opened.
		mAdapter.notifyDataSetChanged();
	}
}
