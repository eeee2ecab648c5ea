/*
 * Base class for notification helpers. The constructor fetches the system NotificationManager and
 * creates an empty id table, and subclasses supply content through setRemoteViews. The clear
 * methods cancel notifications and empty that table. numberFormat turns byte counts into short
 * size labels.
 */
package com.galvovex.bjkx.bast.service;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.RemoteViews;

import java.text.DecimalFormat;
import java.util.Hashtable;

/**
 * 抽象notification管理
 */

public abstract class AbstractNotificationManager {

  	/**抽象内容*/
  	protected abstract void setRemoteViews(RemoteViews contentView);
	
	/**通知ID*/
	protected int notifyId ;
	/**上下文*/
	protected Context mContext;
	/**NotificationManager*/
	protected NotificationManager mNotificationManager;
	/**通知列表*/
	protected Hashtable<String,Integer> notifyIds;
	
	public AbstractNotificationManager(Context context,int notifyId)
	{
		this.notifyId = notifyId;
		this.mContext = context;
		this.mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notifyIds = new Hashtable<String,Integer>();
	}
	
	
	
	public void clearAllNotification(){
		if(mNotificationManager!=null){
			mNotificationManager.cancelAll();
			if(notifyIds!=null){
				notifyIds.clear();
			}
		}
	}
	
	/**
	 * Cancels only the notification under notifyId, yet empties the whole id table.
	 */
	public void clearCurNotification() {
		if(mNotificationManager!=null&&notifyIds!=null){
			notifyIds.clear();
			mNotificationManager.cancel(notifyId);
		}
	}

	/**
	 * A count below 1024 is shown in bytes, otherwise in K. For 1536, b true gives "1.50K" (two
	 * decimals) and b false gives "1K" (integer division).
	 */
	public String numberFormat(long num, boolean b) {
		StringBuilder sb = new StringBuilder();
		if (b) {
			DecimalFormat df = new DecimalFormat("#.00");
			if (num < 1024) {
				sb.append(num).append("B");
			} else {
				sb.append(df.format(num / 1024.0)).append("K");
			}
		} else {
			if (num < 1024) {
				sb.append(num).append("B");
			} else {
				sb.append(num / 1024).append("K");
			}
		}
		return sb.toString();
	}
	
}
