/*
 * Shows a grid of recommended apps fetched from a fixed XML feed. onCreate builds the views and,
 * when the network is available, starts GetApkInfoAsyncTask; otherwise it opens the network error
 * dialog. The task downloads and parses the feed in the background. Back on the UI thread, it
 * converts the page's item elements into ApkInfo objects and hands them to an ApkWallAdapter,
 * which also serves as the grid's click listener. The header's left button finishes the activity.
 */
package com.galvovex.bjkx.bast.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.adapter.ApkWallAdapter;
import com.galvovex.bjkx.bast.entity.ApkInfo;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.net.ConnectionException;
import com.galvovex.bjkx.bast.net.NetConnection;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.bast.utils.ToastUtil;
import com.galvovex.bjkx.bast.xmlparser.IXmlParser;
import com.galvovex.bjkx.bast.xmlparser.PageTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.ParserException;
import com.galvovex.bjkx.bast.xmlparser.data.XmlBlock;
import com.galvovex.bjkx.bast.xmlparser.data.XmlItem;
import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;
import com.galvovex.bjkx.bast.xmlparser.data.XmlPage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AppRecommendationActivity extends com.galvovex.bjkx.account.activities.BaseActivity {

	private Button btnBack;
	private GridView gridView;

	private ApkWallAdapter adapter;
	protected ImageLoader mImageLoader;
	protected DisplayImageOptions mOptions;

	private ProgressDialog mProgressDialog;

	private List<ApkInfo> apks;

	/**
	 * The ImageLoader singleton is fetched at construction, before onCreate, and is later given to
	 * the adapter together with mOptions.
	 */
	public AppRecommendationActivity() {
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must run before initView, whose findViewById calls need the inflated
		// layout; the task later relies on gridView being set.
		setContentView(R.layout.z_app_recommendation);
		initView();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {

		btnBack = (Button) findViewById(R.id.btn_header_left);
		btnBack.setOnClickListener(new HeaderLeftOnClickListener());

		gridView = (GridView) findViewById(R.id.grid_list);
	}

	private void initData() {

		// Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
		// pixel instead of four. A 100x100 icon therefore takes 20,000 bytes rather than 40,000.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		if (Common.checkNetWorkState(this)) {
			// 当网络可用时候开始获取推荐应用
			new GetApkInfoAsyncTask(this).execute();
		} else {
			openNetErrDialog();
		}
	}

	class GetApkInfoAsyncTask extends AsyncTask<String, XmlPage, XmlPage> {

		/**
		 * The dialog is created and shown in the constructor, so it appears when the task object
		 * is made, before execute. Cancelling only closes the dialog; the task keeps running and
		 * still fills the grid.
		 */
		public GetApkInfoAsyncTask(Context context) {
			// 初始化进度条,此时context为所在当前Activity
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// 取消时不做处理
				}
			});
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage(getResources().getString(
					R.string.loading));
			mProgressDialog.show();

		}

		/* 方法异步执行的方法，会自动有线程调用 */
		@Override
		protected XmlPage doInBackground(String... params) {
			// 加载推荐应用列表数据
			StringBuilder sb = new StringBuilder();
			sb.append("http://fs.recommend.example/fs/tp/apps.xml");

			Log.e("query update url = " + sb);

			InputStream is = null;
			IXmlParser xmlPaser = null;
			XmlPage page = null;
			NetConnection conn = new NetConnection(AppRecommendationActivity.this);
			// Each failure is logged and leaves page null, which onPostExecute reports to the user
			// with a failure toast.
			try {
				is = conn.requestGetInputStream(sb.toString());
				is = Common.printInputStream(is);
				xmlPaser = new PageTypeXmlParser();
				page = (XmlPage) xmlPaser.parse(is);

			} catch (ConnectionException e) {
				e.printStackTrace();
				Log.w("NetworkConnectionException occurs when execute load online news MsgType = "
						+ e.getMsgType() + ", url = " + sb);
			} catch (ParserException e) {
				e.printStackTrace();
				Log.w("ParserException occurs when execute the download xml task!, "
						+ " url = " + sb);
			} catch (Exception e) {
				e.printStackTrace();
				Log.w("Exception occurs when execute the download xml task!, "
						+ " url = " + sb);
			}
			return page;
		}

		/* 方法执行完成之后，显示结果 */
		@Override
		protected void onPostExecute(XmlPage response) {
			try {

				// The dialog is dismissed first so that it also closes when the response is
				// missing or not a valid response.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (response == null || !response.isResponse()) {
					ToastUtil.ToastLong(AppRecommendationActivity.this, "获取应用失败！");
					return;
				}

				// 解析到的数据,分别转换为对应对象,转换之前先判断类型.
				List<XmlObject> blocks = response.getElements();

				// This connection is used here only to build the image URLs through
				// buildHttpParams.
				NetConnection conn = new NetConnection(AppRecommendationActivity.this);
				apks = new ArrayList<ApkInfo>();
				adapter = new ApkWallAdapter(AppRecommendationActivity.this);
				// Only top-level elements of type 1 are read as blocks, and within each block only
				// children of type 4 are read as items. Other elements are skipped, so a page with
				// none yields an empty grid.
				for (XmlObject block : blocks) {
					if (block.getType() != 1) {
						continue;
					}
					String url = null;
					XmlBlock blck = (XmlBlock) block;
					List<XmlObject> items = blck.getElements();
					for (XmlObject itemobject : items) {
						if (itemobject.getType() != 4) {
							continue;
						}
						XmlItem item = (XmlItem) itemobject;
						url = conn.buildHttpParams(item.getImg());
						ApkInfo apkInfo = new ApkInfo();
						apkInfo.setTitle(item.getTitle());
						apkInfo.setImgUrl(url);
						apkInfo.setDownloadUrl(item.getHref());
						apks.add(apkInfo);
					}

				}
				// 获取成功,处理数据
				adapter = new ApkWallAdapter(AppRecommendationActivity.this);

				adapter.init(apks, mImageLoader, mOptions);
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(adapter);
			} catch (Exception e) {
				e.printStackTrace();

			}

		}
	}

	private class HeaderLeftOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}

	}

}
