/*
 * Shows the signed-in user's details from a serialized UserInfo passed as the "user_info" extra,
 * and offers logout and Weibo binding. onCreate runs initView before bindingData because
 * bindingData fills and hides the views found there and creates the WeiboManager that the binding
 * listener uses. Logout reopens AccountManagementActivity with the stored mobile and password and
 * auto-login off, then marks the account offline. The binding row either offers unbinding or
 * starts Weibo authorization.
 */
package com.galvovex.bjkx.account.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.entity.UserInfo;
import com.galvovex.bjkx.bast.utils.AccountManager;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.bast.utils.MagPrefs;
import com.galvovex.bjkx.weibo.AuthorizeActivity;
import com.galvovex.bjkx.weibo.WeiboManager;
import com.umeng.analytics.MobclickAgent;

public class AccountUserDetailActivity extends BaseActivity {
	
	private WeiboManager manager = null;
	private ProgressDialog mProgressDialog;
	private UserInfo mUserInfo;
	private MagPrefs pref;
	
	/**
	 * Request code passed when AuthorizeActivity is started for a result.
	 */
	private final int CODE_REQ_AUTH = 100;
	
	private Button btn_header_left,btn_logout;
	private TextView txt_loginMsg,txt_phonenum,txt_phonePlace,txt_vip,txt_tone;
	private LinearLayout ll_binding;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.z_account_detail);
		
		initView();
		bindingData();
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
	
	private void bindingData(){
		pref = new MagPrefs(this);
		mUserInfo = (UserInfo)getIntent().getSerializableExtra("user_info");
		manager = new WeiboManager(AccountUserDetailActivity.this);
		// A session that is already valid for type 1 is recorded as "webo_checked" in the
		// manager's preferences.
		if(manager.isWeiboSessionVaild(1)){
			manager.saveBooleanValueToSharePreference("webo_checked", true);
		}
		
		String mobile = null;
		String province = null;
		String memberLevel = null;
		String tone = null;
		String username = null;
		// Without user info every value stays null, so all four detail views below end up hidden.
		if(mUserInfo != null){
			mobile = mUserInfo.getUser_mobile();
			province = mUserInfo.getUser_province();
			memberLevel = mUserInfo.getMember_level();
			tone = mUserInfo.getTone_open();
			username = mUserInfo.getUser_name();
		}
		// The user name is shown first; the mobile is shown only when there is no name; with
		// neither, the view is hidden.
		if(!TextUtils.isEmpty(username)){
			txt_phonenum.setText(username);
		}else if(!TextUtils.isEmpty(mobile)){
			txt_phonenum.setText(mobile);
		}else{
			txt_phonenum.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(province)){
			txt_phonePlace.setText("中国移动"+"  "+ province);
		}else{
			txt_phonePlace.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(memberLevel)){
			txt_vip.setText(memberLevel);
		}else{
			txt_vip.setVisibility(View.GONE);
		}
		
		
		// isDigitsOnly keeps parseInt from seeing letters or signs. "1" shows the enabled text,
		// while "0" or any other number such as "2" shows the not-enabled text; empty or non-digit
		// values hide the view.
		if(!TextUtils.isEmpty(tone) && TextUtils.isDigitsOnly(tone)){
			
			int toneNum = Integer.parseInt(tone);
			switch(toneNum){
			case 0:
				txt_tone.setText("彩铃未开通");
				break;
			case 1:
				txt_tone.setText("彩铃已开通");
				break;
			default:
				txt_tone.setText("彩铃未开通");
				break;
			}
			
		}else{
			txt_tone.setVisibility(View.GONE);
		}
		
	}
	
	private void initView(){
		btn_header_left = (Button) findViewById(R.id.btn_header_left);
		btn_logout = (Button) findViewById(R.id.btn_logout);
		txt_loginMsg = (TextView) findViewById(R.id.txt_login_msg);
		txt_phonenum = (TextView) findViewById(R.id.txt_phonenum);
		txt_phonePlace = (TextView) findViewById(R.id.txt_phone_place);
		txt_vip = (TextView) findViewById(R.id.txt_vip);
		txt_tone = (TextView) findViewById(R.id.txt_tone);
		ll_binding = (LinearLayout) findViewById(R.id.ll_binding);
		
		btn_header_left.setOnClickListener(new HeaderLeftOnClickListener());
		btn_logout.setOnClickListener(new LogoutOnClickListener());
		ll_binding.setOnClickListener(new BindingOnClickListener());
	}
	
	private class HeaderLeftOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AccountUserDetailActivity.this.finish();
		}
	}
	
	private class LogoutOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Empty defaults are passed on when no user info exists. The mobile, not the user
			// name, is sent as the login name.
			String mobile = "";
			String password = "";
			if(mUserInfo != null){
				
				mobile = mUserInfo.getUser_mobile();
				password = mUserInfo.getUser_password();
				
			}
			
			Intent intent = new Intent(AccountUserDetailActivity.this,AccountManagementActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("is_show_user", true);
			intent.putExtra("is_auto_login", false);
			intent.putExtra("user_name", mobile);
			intent.putExtra("user_password", password);
			startActivity(intent);
			// finish only schedules the close, so the offline flag on the next line is still set.
			AccountUserDetailActivity.this.finish();
			AccountManager.setOnline(false);
		}
	}
	
	private class BindingOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			// When not bound but the session is still valid, neither branch runs and the click
			// does nothing.
			if(manager.isBound()){
				openUnbindingDialog();
			}else if(!manager.isWeiboSessionVaild(1)){
				if(Common.checkNetWorkState(AccountUserDetailActivity.this)){
					Intent intent = new Intent();
					intent.setClass(AccountUserDetailActivity.this, AuthorizeActivity.class);
					intent.putExtra("type", 1);
					startActivityForResult(intent, CODE_REQ_AUTH);
				}else{
					openNetErrDialog();
				}
			}
			
		}
	}
	
	
}
