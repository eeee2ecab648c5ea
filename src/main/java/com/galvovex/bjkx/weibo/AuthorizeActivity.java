package com.galvovex.bjkx.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvovex.bjkx.R;

/**
 * Stand-in for the Weibo sign-in screen: the Weibo service is not rebuilt. It says so and returns
 * RESULT_CANCELED, so WeiboManager stores no session and the binding stays off.
 */
public class AuthorizeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.weibo_authorize_unavailable);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(text);
		// Set at creation, so leaving by a tap or by the back key both report cancelled.
		setResult(RESULT_CANCELED);
	}
}
