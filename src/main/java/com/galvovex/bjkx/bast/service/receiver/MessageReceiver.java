/*
 * Reacts to two SMS status broadcasts. A send confirmation is only printed to standard output,
 * while a delivery confirmation records in preferences that a message was sent and schedules an
 * automatic login.
 */
package com.galvovex.bjkx.bast.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvovex.bjkx.bast.utils.AccountManager;
import com.galvovex.bjkx.bast.utils.MagPrefs;

public class MessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action is read without a null check, so every intent reaching this receiver must
		// carry one.
		if(intent.getAction().equals(AccountManager.SMS_SEND_ACTIOIN)){ 
    		System.out.println("MessageReceiver  send ok!");
    	}else if(intent.getAction().equals(AccountManager.SMS_DELIVERED_ACTION)){
    		MagPrefs pref = new MagPrefs(context);
    		pref.setIsSendMsg(true);
    		System.out.println("MessageReceiver  delivered OK!");
    		AccountManager account = new AccountManager(context);
    		long delay=15000;
    		account.autoLogin(delay);
    	}
	}

}
