/*
 * Shows a tone subscription offer fetched from a server and lets the user order one of up to two
 * offers. onCreate binds the views and starts getTonePageTask, which requests the offer page with
 * the user's phone number appended and parses it into an XmlPage. adapterPage turns that page into
 * price rows and attaches an OpenToneListener holding each item's order URL. A click starts
 * OpenTonePageTask, which requests that URL, reads the response code and either closes with
 * RESULT_OK or shows a toast. Both tasks share the mProgressDialog field.
 */
package com.galvovex.bjkx.bast.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.net.ConnectionException;
import com.galvovex.bjkx.bast.net.NetConnection;
import com.galvovex.bjkx.bast.utils.AccountManager;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.bast.utils.ToastUtil;
import com.galvovex.bjkx.bast.xmlparser.IXmlParser;
import com.galvovex.bjkx.bast.xmlparser.PageTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.ResponseTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.data.XmlBlock;
import com.galvovex.bjkx.bast.xmlparser.data.XmlItem;
import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;
import com.galvovex.bjkx.bast.xmlparser.data.XmlPage;
import com.galvovex.bjkx.bast.xmlparser.data.XmlResponse;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.List;

public class OpenToneActivity extends Activity {

	// 定义控件
	private TextView title_header_mid;
	private Button btn_header_left;

	/**
	 * Both rows are made visible only by adapterPage, when the page holds an item with cType 0 or
	 * 1 respectively.
	 */
	private LinearLayout layout_0, layout_1;

	private TextView txt_price0, txt_price1;
	private Button btn_0, btn_1;

	/**
	 * Toggled by adapterPage to match the items present; both are shown when the block holds two
	 * items.
	 */
	private ImageView img_divider2, img_divider1;

	/**
	 * Each task constructor replaces this field with a new dialog, so each onPostExecute dismisses
	 * whichever dialog was created most recently.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * The get-tone name is passed as the second parameter of getTonePageTask.
	 */
	public static final String CACHE_NAME_GET_TONE = "get_tone.xml";
	public static final String CACHE_NAME_OPEN_TONE = "open_tone.xml";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_tone);

		initView();

		// 获取彩铃开通信息
		getTonePageTask task = new getTonePageTask(this);
		// The task is constructed here on the main thread, so its dialog is shown before the
		// background request starts.
		task.execute("http://203.0.113.10:881/ossnaif/naif/ot.do", CACHE_NAME_GET_TONE);
	}

	public void onResume() {
		super.onResume();
		// Analytics session tracking; it must stay paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 初始化
	private void initView() {
		title_header_mid = (TextView) findViewById(R.id.title_header_mid);
		btn_header_left = (Button) findViewById(R.id.btn_header_left);

		layout_0 = (LinearLayout) findViewById(R.id.layout_0);
		layout_1 = (LinearLayout) findViewById(R.id.layout_1);

		txt_price0 = (TextView) findViewById(R.id.txt_price0);
		txt_price1 = (TextView) findViewById(R.id.txt_price1);

		btn_0 = (Button) findViewById(R.id.btn_0);
		btn_1 = (Button) findViewById(R.id.btn_1);

		img_divider2 = (ImageView) findViewById(R.id.img_divider2);
		img_divider1 = (ImageView) findViewById(R.id.img_divider1);

		// The left header button acts as back. finish() without setResult returns the default
		// RESULT_CANCELED to the caller.
		btn_header_left.setVisibility(View.VISIBLE);
		title_header_mid.setText("开通彩铃");

		btn_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 异步获取彩铃初始信息
	 */
	class getTonePageTask extends AsyncTask<String, Void, XmlPage> {
		String url;
		String cacheFileName;

		public getTonePageTask(Context context) {
			// The constructor runs on the caller's thread, so a task must be created on the UI
			// thread for this dialog code.
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling only dismisses the dialog. The task keeps running, and
					// onPostExecute still runs and may fill the page.
					dialog.dismiss();
				}
			});
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage(getResources().getString(R.string.z_loading));
			mProgressDialog.show();
		}

		protected XmlPage doInBackground(String... param) {
			// param[0] is the page URL and param[1] is the cache file name.
			url = param[0];
			cacheFileName = param[1];

			XmlPage xmlPage = null;
			NetConnection conn = new NetConnection(OpenToneActivity.this);

			String mMobileNum = AccountManager.getUserPhone(OpenToneActivity.this);

			// url元素值处理
			StringBuilder builder = new StringBuilder();
			builder.append(url);

			if (builder.indexOf("?") == -1) {
				builder.append("?");
			} else {
				builder.append("&");
			}
			builder.append("mbe=").append(mMobileNum);

			try {
				InputStream is = conn.requestGetInputStream(builder.toString());
				is = Common.printInputStream(is);
				IXmlParser xmlParser = new PageTypeXmlParser();
				if (is == null) {
					xmlPage = null;
				} else {
					xmlPage = (XmlPage) xmlParser.parse(is);
				}
			} catch (ConnectionException e) {
				// Any failure leaves xmlPage null, which onPostExecute reports with the "service
				// unavailable" toast.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return xmlPage;
		}

		@Override
		protected void onPostExecute(XmlPage result) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// Once the activity is finishing, no views are touched and no toast is shown.
			if (OpenToneActivity.this.isFinishing()) {
				Log.w(new StringBuilder(getClass().getName()).append(" is finishing.").toString());
				return;
			}

			if (result != null) {
				adapterPage(result);
			} else {
				ToastUtil.ToastShort(OpenToneActivity.this, "开通彩铃服务暂时无法提供服务，请稍后再试！");
			}
		}
	}

	private void adapterPage(XmlPage xmlpage) {
		if (xmlpage != null) {
			List<XmlObject> list = xmlpage.getElements();
			// Only a page with exactly one top-level element is accepted. That element is cast to
			// XmlBlock, so any other element type throws here.
			if (list != null && !list.isEmpty() && list.size() == 1) {
				XmlBlock block = (XmlBlock) list.get(0);
				List<XmlObject> items = block.getElements();
				if (items != null && !items.isEmpty()) {
					for (int i = 0; i < items.size(); i++) {
						// Each child is cast to XmlItem. cType 0 fills the first row and cType 1
						// the second, and other values are skipped. A later item of the same type
						// overwrites the price and listener set by an earlier one.
						XmlItem item = (XmlItem) items.get(i);
						if (item.getcType() == 0) {
							layout_0.setVisibility(View.VISIBLE);
							txt_price0.setText(item.getPrice() + "元");
							btn_0.setOnClickListener(new OpenToneListener(item.getOrder_url()));
							img_divider2.setVisibility(View.VISIBLE);
							img_divider1.setVisibility(View.INVISIBLE);
						} else if (item.getcType() == 1) {
							layout_1.setVisibility(View.VISIBLE);
							txt_price1.setText(item.getPrice() + "元");
							btn_1.setOnClickListener(new OpenToneListener(item.getOrder_url()));
							img_divider2.setVisibility(View.INVISIBLE);
							img_divider1.setVisibility(View.VISIBLE);
						}
					}
					// This counts items, not distinct types, so two type-0 items also show both
					// dividers. With a single type-1 item, only img_divider1 stays visible.
					if (items.size() == 2) {
						img_divider2.setVisibility(View.VISIBLE);
						img_divider1.setVisibility(View.VISIBLE);
					}

				} else {
					Log.w("The subscribe entry category xml template is not supported");
				}
			} else {
				Log.w("The subscribe entry category xml template is not supported");
			}
		}
	}

	/**
	 * Each listener keeps the order URL of the item it was bound to, so the two buttons request
	 * different URLs.
	 */
	private class OpenToneListener implements View.OnClickListener {
		private final String url;

		public OpenToneListener(String order_url) {
			this.url = order_url;
		}

		@Override
		public void onClick(View v) {
			// The type comes from which button was pressed, and any other view keeps "0". It is
			// passed as the task's second parameter and stored in its type field.
			String toneType = "0";
			if (v == btn_0) {
				toneType = "0";
			} else if (v == btn_1) {
				toneType = "1";
			}
			// 进行彩铃开通
			OpenTonePageTask task = new OpenTonePageTask(OpenToneActivity.this);
			task.execute(this.url, toneType);
		}
	}

	class OpenTonePageTask extends AsyncTask<String, Void, Integer> {
		String url;
		String type;

		/**
		 * Shows its own progress dialog in the same way as getTonePageTask, replacing the shared
		 * field.
		 */
		public OpenTonePageTask(Context context) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage(getResources().getString(R.string.z_loading));
			mProgressDialog.show();
		}

		protected Integer doInBackground(String... param) {
			url = param[0];
			type = param[1];

			NetConnection conn = new NetConnection(OpenToneActivity.this);
			// The value -1 marks a null stream or any exception. It matches none of the known
			// codes, so it reaches the generic failure toast.
			int responseCode = -1;
			try {
				InputStream is = conn.requestGetInputStream(url);
				is = Common.printInputStream(is);
				IXmlParser xmlParser = new ResponseTypeXmlParser();
				if (is == null) {
					return responseCode;
				} else {
					XmlResponse response = (XmlResponse) xmlParser.parse(is);
					responseCode = response.getResponse_code();
				}
			} catch (ConnectionException e) {
				e.printStackTrace();
				responseCode = -1;
			} catch (Exception e) {
				e.printStackTrace();
				responseCode = -1;
			}
			Log.i("----------------subscribe response code = " + responseCode);
			return responseCode;
		}

		@Override
		protected void onPostExecute(Integer responseCode) {
			// Returns early when the activity is finishing, before the dialog is dismissed.
			if (OpenToneActivity.this.isFinishing()) {
				Log.w(new StringBuilder(getClass().getName()).append(" is finishing.").toString());
				return;
			}
			
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Codes 0, 1 and 2 count as success. The code stores the subscribed flag via
			// AccountManager.setTone, returns RESULT_OK with an empty intent and closes.
			if (responseCode == 0 || responseCode == 1 || responseCode == 2) {
				Toast.makeText(OpenToneActivity.this, "开通成功！", Toast.LENGTH_SHORT).show();

				AccountManager.setTone(OpenToneActivity.this, true);
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();

			} else if (responseCode == 2000) {
				// Each listed code shows the string resource named after it; for example, 2014
				// shows R.string.str_tone_2014.
				Toast.makeText(OpenToneActivity.this, getString(R.string.str_tone_2000), Toast.LENGTH_SHORT).show();
			} else if (responseCode == 2001) {
				Toast.makeText(OpenToneActivity.this, getString(R.string.str_tone_2001), Toast.LENGTH_SHORT).show();
			} else if (responseCode == 2014) {
				Toast.makeText(OpenToneActivity.this, getString(R.string.str_tone_2014), Toast.LENGTH_SHORT).show();
			} else if (responseCode == 2015) {
				Toast.makeText(OpenToneActivity.this, getString(R.string.str_tone_2015), Toast.LENGTH_SHORT).show();
			} else if (responseCode == 2016) {
				Toast.makeText(OpenToneActivity.this, getString(R.string.str_tone_2016), Toast.LENGTH_SHORT).show();
			} else if (responseCode == 2004) {
				Toast.makeText(OpenToneActivity.this, getString(R.string.str_tone_2004), Toast.LENGTH_SHORT).show();
			} else if (responseCode == 2005) {
				Toast.makeText(OpenToneActivity.this, getString(R.string.str_tone_2005), Toast.LENGTH_SHORT).show();
			} else if (responseCode == 2006) {
				Toast.makeText(OpenToneActivity.this, getString(R.string.str_tone_2006), Toast.LENGTH_SHORT).show();
			} else if (responseCode == 2007) {
				Toast.makeText(OpenToneActivity.this, getString(R.string.str_tone_2007), Toast.LENGTH_SHORT).show();
			} else if (responseCode == 4005) {
				Toast.makeText(OpenToneActivity.this, getString(R.string.str_tone_4005), Toast.LENGTH_SHORT).show();
			} else if (responseCode == 5999) {
				Toast.makeText(OpenToneActivity.this, getString(R.string.str_tone_5999), Toast.LENGTH_SHORT).show();
			} else if (responseCode == 3999) {
				Toast.makeText(OpenToneActivity.this, getString(R.string.str_tone_3999), Toast.LENGTH_SHORT).show();
			} else {
				// Any unlisted code falls through to this generic failure toast, and the activity
				// stays open.
				Toast.makeText(OpenToneActivity.this, "开通失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
