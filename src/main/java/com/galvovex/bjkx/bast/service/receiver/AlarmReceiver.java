/*
 * Handles an incoming broadcast in one of two ways: if DownloadService is already running, its
 * extras are relayed to that service in a new download-start broadcast; otherwise the service is
 * launched.
 */
package com.galvovex.bjkx.bast.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.service.DownloadService;
import com.galvovex.bjkx.bast.utils.Common;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Common.isServiceRunning(context,
				DownloadService.class.getName())) {
			Intent trans = new Intent();
			trans.setAction("com.wefound.epaper.magazine.action.download.start");
			// Carries over every extra from the received intent, so the running service gets the
			// same parameters as the original broadcast.
			trans.putExtras(intent.getExtras());
			context.sendBroadcast(trans);
		} else {
			Log.i("start download service.");
			startService(context);
		}
	}
	public void startService(Context context) {
		Intent initIntent = new Intent(context, DownloadService.class);
		// Only a start action is sent here, so the received extras are not passed on in this
		// branch.
		initIntent.setAction("com.wefound.epaper.magazine.action.start.Service");
		context.startService(initIntent);
	}
}
