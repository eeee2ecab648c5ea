/*
 * Checks a server for a newer app version and, depending on flags, tells the user or offers an
 * upgrade dialog. check starts a NetworkRequestAsyncTask with the installed version in the query,
 * and the task calls back handleResult. handleResult drops results for a finishing activity and
 * reports failures before renderView reads the first item of the XML response. renderView asks
 * ConfigManager whether that item's version is newer, sets Common.has_new_version, and shows the
 * upgrade dialog unless reminders are turned off and the check is not manual. On a forced upgrade
 * the activity finishes after either button, except when the download URL is empty.
 */
package com.galvovex.bjkx.bast.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.ConfigManager;
import com.galvovex.bjkx.bast.App;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.net.ConnectionException;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.bast.utils.MagPrefs;
import com.galvovex.bjkx.bast.utils.ToastUtil;
import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;
import com.galvovex.bjkx.bast.xmlparser.data.XmlResponse;
import com.galvovex.bjkx.bast.xmlparser.data.XmlResponseItem;

import java.io.File;
import java.util.List;

/**
 * 在线升级
 */
public class VersionChecker implements IAsyncTaskHandler,
		DownLoadFileAsyncTask.onDownloadFinishedListener {
	private Context mContext;

	private ConfigManager mConfigureManager;

	/**
	 * Passed to the request task as its loading flag.
	 */
	private boolean mShowLoading = false;

	/**
	 * When true, the user is told that no update exists: by a dialog for an empty list, or by a
	 * toast when the version is not newer.
	 */
	private boolean mShowNoversion = false;

	/**
	 * When true, null or failed results are reported by toast; when false they only reach the log.
	 */
	private boolean mHandleResult = false;

	/**
	 * Set by setManualGrade; when true, the upgrade dialog shows even if the stored preference
	 * turns reminders off.
	 */
	private boolean manualUpgrade = false;

	/**
	 * 增加上一次不再提醒参数
	 */
	private MagPrefs prefs;

	/**
	 * @param context
	 */
	public VersionChecker(Context context) {
		// The single-argument form turns on loading, the no-version notice and error reporting.
		mContext = context;
		mConfigureManager = new ConfigManager(mContext);
		prefs = new MagPrefs(mContext);
		mShowLoading = true;
		mShowNoversion = true;
		mHandleResult = true;
	}

	/**
	 * @param context
	 * @param showloading
	 * @param shownoversion
	 * @param handleResult
	 */
	public VersionChecker(Context context, boolean showloading,
			boolean shownoversion, boolean handleResult) {
		mContext = context;
		mConfigureManager = new ConfigManager(mContext);
		prefs = new MagPrefs(mContext);
		mShowLoading = showloading;
		mShowNoversion = shownoversion;
		mHandleResult = handleResult;
	}

	/**
	 * @param manualGrade
	 *            the manualUpgrade to set
	 */
	public void setManualGrade(boolean manualGrade) {
		manualUpgrade = manualGrade;
	}

	public void check() {
		NetworkRequestAsyncTask task = new NetworkRequestAsyncTask(mContext,
				this, mShowLoading, 2);
		// The server receives the installed version as clientVer, and renderView reads the first
		// element of its XML reply.
		task.execute(new String[] { "http://app.newsportal.example/update/mncp/sds/ver_inp.do?clientVer="
				+ mConfigureManager.getSoftwareVersion() });
	}

	@Override
	public void handleResult(AsyncTaskResult result) {

		// Stops here when the hosting activity is finishing, so no toast or dialog is raised on a
		// closing activity.
		if (mContext != null && mContext instanceof Activity) {
			Activity act = (Activity) mContext;
			if (act.isFinishing()) {
				return;
			}
		}

		if (result == null) {
			Log.w("Unexcepted async task null result object");
			if (mHandleResult)
				ToastUtil.ToastShort(mContext, R.string.z_msg_network_connected_fail);
		} else if (result.isSuccess() == false) {
			if (mHandleResult) {
				App app = App.getInstence();
				Exception exception = result.getException();
				if (exception instanceof ConnectionException) {
					ConnectionException nce = (ConnectionException) exception;
					int msgType = nce.getMsgType();
					app.handlMessageByToast(msgType);
				} else {
					Log.w("Network connection");
					app.handlMessageByToast(0);
				}
			}
		} else {
			XmlObject object = result.getXmlObject();
			if (object != null && object instanceof XmlResponse) {
				renderView((XmlResponse) object);
			} else {
				Log.w("Unexcepted async task result object");
			}
		}
	}

	/**
	 * @param response
	 */
	private void renderView(XmlResponse response) {
		if (response != null) {
			List<XmlResponseItem> list = response.getElements();
			// An empty or missing element list means the server offered nothing to install.
			if (list == null || list.size() < 1) {
				Log.i("no new version to update");
				if (mShowNoversion) {
					Log.d("show alert++++++");
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setTitle(R.string.z_dialog_tip);
					builder.setMessage(R.string.z_no_need_update);
					builder.setPositiveButton(R.string.z_common_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
				return;
			}

			// Only the first item is read; any further items are ignored.
			XmlResponseItem item = list.get(0);
			String versionTitle = item.getTitle();
			final String url = item.getDownloadUrl();
			// Update type 1 marks a forced upgrade, and any other value makes it optional.
			final boolean forceUpgrade = (item.getUpdateType() == 1) ? true
					: false;
			String info = item.getInfo();
			// The token {$crlf$} in the text becomes a newline; a null info would throw here.
			info = info.replace("{$crlf$}", "\n");
			Log.e("----- upgrade force = " + forceUpgrade + " info = "
					+ info);
			if (mConfigureManager == null) {
				mConfigureManager = new ConfigManager(mContext);
			}
			// Whether to update rests on ConfigManager comparing the title with the installed
			// version, not on the list being non-empty.
			boolean shouldUpdate = mConfigureManager
					.checkVersionUpdate(versionTitle);

			if (!shouldUpdate) {
				Log.i("no new version to update");
				if (mShowNoversion) {
					ToastUtil.ToastShort(mContext, R.string.z_no_need_update);
				}
			} else {
				// Set before the reminder check, so the flag records the newer version even when
				// no dialog is shown.
				Common.has_new_version = true;
				//判断版本升级提示，false提示，true不提示；
				if (manualUpgrade || !prefs.isUpgradeNotRemind()) {
					LinearLayout upgradeLayout = (LinearLayout) LayoutInflater
							.from(mContext).inflate(R.layout.z_version_upgrade,
									null, false);
					TextView upgradeInfo = (TextView) upgradeLayout
							.findViewById(R.id.version_upgrade_text);
					String cancelBtn = mContext
							.getString(R.string.z_update_cancel);
					// A forced upgrade relabels the dismiss button as exit and puts the
					// forced-update tip before the text.
					if (forceUpgrade) {
						cancelBtn = mContext.getString(R.string.z_update_exit);
						info = mContext.getString(R.string.z_force_update_tip)
								+ info;
					}
					upgradeInfo.setText(info);
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
							mContext);
					final boolean isForceUpgrade = forceUpgrade;
					// setCancelable(false) blocks back-key dismissal, so the dialog closes only
					// through one of its two buttons.
					builder.setTitle(R.string.z_update_version)
							.setView(upgradeLayout)
							.setCancelable(false)
							.setNegativeButton(R.string.z_update_btn,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											// The download link is opened by whatever app handles
											// ACTION_VIEW for that URI.
											if (!TextUtils.isEmpty(url)) {
												Intent intent = new Intent();
												intent.setAction(Intent.ACTION_VIEW);
												Uri content_url = Uri
														.parse(url);
												intent.setData(content_url);
												mContext.startActivity(intent);
												// A forced upgrade assumes mContext is an Activity;
												// any other context would fail this cast.
												if (isForceUpgrade) {
													((Activity) mContext)
															.finish();
												}
											} else {
												Log.e("Update url is empty!");
											}
										}
									})
							.setPositiveButton(cancelBtn,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
											if (isForceUpgrade) {
												((Activity) mContext).finish();
											}
										}
									});
					android.app.AlertDialog alert = builder.create();
					alert.show();
				}
			}
		}
	}

	@Override
	public void onDownloadFinished(String filePath) {
		// Opens the downloaded file with the package-archive MIME type, so the system offers to
		// install it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

}
