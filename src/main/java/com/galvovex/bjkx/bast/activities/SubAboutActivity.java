package com.galvovex.bjkx.bast.activities;

import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.ConfigManager;

/**
 * The about screen: the app's name and its version as ConfigManager gives it.
 */
public class SubAboutActivity extends BaseActivity {

	@Override
	protected void initUI() {
		setContentView(R.layout.z_sub_about);
		((TextView) findViewById(R.id.title_header_mid)).setText(R.string.z_setting_about);
	}

	/**
	 * initData finds its views in the layout set by initUI, so it works only after initUI has run.
	 */
	@Override
	protected void initData() {
		((TextView) findViewById(R.id.txt_about_name)).setText(R.string.z_app_name);
		((TextView) findViewById(R.id.txt_about_version)).setText(new ConfigManager(this).getSimpleSoftwareVersion());
	}
}
