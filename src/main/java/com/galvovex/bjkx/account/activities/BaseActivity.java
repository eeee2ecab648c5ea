/*
 * Base activity that gives the account screens two shared alert dialogs: one for network errors
 * that opens system settings, and one that confirms Weibo unbinding through AccountManager.
 */
package com.galvovex.bjkx.account.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.galvovex.bjkx.bast.utils.AccountManager;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void openNetErrDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示").setMessage("联网失败，请检查您的联网设置！").setNegativeButton("设置网络", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// SDK levels above 10 open the general settings screen; older levels open the
				// wireless settings screen.
				if (Build.VERSION.SDK_INT > 10) {
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void openUnbindingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The confirm text sits on the negative button and runs the unbinding; the positive button
		// only cancels the dialog.
		builder.setTitle("提示").setMessage("解除微博绑定！").setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				AccountManager.unBindingWeibo(BaseActivity.this);
			}
		}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	

}
