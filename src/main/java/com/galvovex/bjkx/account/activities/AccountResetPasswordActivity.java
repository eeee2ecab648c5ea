/*
 * Lets a user reset the account password by phone in two steps: first a verification code is
 * requested for a checked phone number, then the full form is checked and sent with the new
 * password and code. Each request runs in its own AsyncTask, which shows a progress dialog stored
 * in the shared mProgressDialog field, fetches and parses an XmlResponse off the UI thread and
 * reads response code 0 as success. After a code is sent, TimeCount locks the get-code button for
 * 30 seconds. A successful reset returns RESULT_OK with the phone and password as extras and
 * closes the screen.
 */
package com.galvovex.bjkx.account.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.net.ConnectionException;
import com.galvovex.bjkx.bast.net.NetConnection;
import com.galvovex.bjkx.bast.utils.AccountManager;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.bast.utils.MagPrefs;
import com.galvovex.bjkx.bast.utils.ToastUtil;
import com.galvovex.bjkx.bast.xmlparser.IXmlParser;
import com.galvovex.bjkx.bast.xmlparser.ParserException;
import com.galvovex.bjkx.bast.xmlparser.ResponseTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.data.XmlResponse;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;

public class AccountResetPasswordActivity extends BaseActivity {
	
	private ImageView btn_header_left;
	private Button btn_getverify,btn_submit;
	private ProgressDialog mProgressDialog;
	private EditText edt_phonenum,edt_password,edt_repassword,edt_verify;
	private MagPrefs pref;
	
	/**
	 * Holds the countdown started by the latest successful code request; each success replaces it
	 * with a new timer.
	 */
	private TimeCount time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_account_reset_password);
		TextView headerTitle = (TextView) findViewById(R.id.title_header_mid);
		// initView loads the same font file again for its own views.
		Typeface fonts=Typeface.createFromAsset(getAssets(), "fonts/FZBIAOYSJW.TTF");
		headerTitle.setTypeface(fonts);
		headerTitle.setText("重置密码");
		initView();
		pref = new MagPrefs(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent is told about each resume and pause so its session tracking matches this
		// screen's visible time.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		Typeface fonts=Typeface.createFromAsset(getAssets(), "fonts/FZBIAOYSJW.TTF");
		btn_header_left = (ImageView) findViewById(R.id.btn_header_left);
		btn_getverify = (Button) findViewById(R.id.btn_getverify);
		// setFlags replaces the whole flag set, so anti-aliasing has to be switched back on in the
		// next call.
		btn_getverify.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		btn_getverify.getPaint().setAntiAlias(true);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setTypeface(fonts);
		btn_getverify.setTypeface(fonts);
		edt_phonenum = (EditText) findViewById(R.id.edt_phonenum);
		edt_phonenum.setTypeface(fonts);
		edt_password = (EditText) findViewById(R.id.edt_password);
		edt_password.setTypeface(fonts);
		edt_repassword = (EditText) findViewById(R.id.edt_repassword);
		edt_repassword.setTypeface(fonts);
		edt_verify = (EditText) findViewById(R.id.edt_verify);
		edt_verify.setTypeface(fonts);
		btn_header_left.setOnClickListener(new HeaderLeftOnClickListener());
		btn_getverify.setOnClickListener(new GetVerifyOnClickListener());
		btn_submit.setOnClickListener(new SubmitOnClickListener());
	}

	private class HeaderLeftOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AccountResetPasswordActivity.this.finish();
		}
	}
	
	/**
	 * 获取验证码
	 */
	private class GetVerifyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The network check comes before input validation, so an offline device sees the
			// settings dialog from BaseActivity rather than an input tip.
			if(Common.checkNetWorkState(AccountResetPasswordActivity.this)){
				
				if(checkPhone()){
					String url = "";
					String phoneNum = edt_phonenum.getText().toString();
					StringBuilder urlBuilder = new StringBuilder();
					urlBuilder.append("http://app.sciencemag.example/account/account");
					urlBuilder.append("/gvc.do");
					try{
						// The phone number goes into the query unencoded; checkPhone has only
						// ensured it is exactly 11 characters long.
						urlBuilder.append("?mbe=").append(phoneNum);
					}catch(Exception e){
						e.printStackTrace();
					}
					url = urlBuilder.toString();
					GetVerifyAsyncTask getVerifyAsyncTask = new GetVerifyAsyncTask(AccountResetPasswordActivity.this);
					// The task's constructor has already shown the progress dialog on this UI
					// thread before the background request starts.
					getVerifyAsyncTask.execute(new String[]{url});
					
				}
				
			}else{
				openNetErrDialog();
			}
		}
	}

	/**
	 * 点击确定
	 */
	private class SubmitOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(Common.checkNetWorkState(AccountResetPasswordActivity.this)){
				
				if(checkInput()){
					String phoneNum = edt_phonenum.getText().toString();
					String password = edt_password.getText().toString();
					String verify = edt_verify.getText().toString();
					
					// All three values are joined raw into the query string; checkInput has run
					// first, so the phone is 11 characters, the password is 6 to 12 characters and
					// matches the confirmation, and the code is non-empty.
					String resetUrl = "http://app.sciencemag.example/account/account/pf.do?mbe="+phoneNum+"&npw="+password+"&verify="+verify;
					ResetPasswordAsyncTask registerAsyncTask = new ResetPasswordAsyncTask(AccountResetPasswordActivity.this);
					registerAsyncTask.execute(new String[]{resetUrl});
				}
				
			}else{
				openNetErrDialog();
			}
		}
	}
	
	/**
	 * Rules are tested in a fixed order and only the first failing one sets the tip, so a single
	 * toast names one problem at a time. For example, an empty phone reports the phone tip even if
	 * the password is also empty.
	 */
	private boolean checkInput(){
		boolean flag = true;
		String tips = "";
		
		String phoneNum = edt_phonenum.getText().toString();
		String password = edt_password.getText().toString();
		String repassword = edt_repassword.getText().toString();
		String verify = edt_verify.getText().toString();
		
		if(TextUtils.isEmpty(phoneNum)){
			flag = false;
			tips = "请输入手机号！";
		}else if(phoneNum.length() > 11 || phoneNum.length() < 11){
			flag = false;
			tips = "手机号为11位数字！";
		}else if(TextUtils.isEmpty(password)){
			flag = false;
			tips = "请输入密码！";
		} else if (password.length() > 12 || password.length() < 6) {
			flag = false;
			tips = "密码为6-12数字字母混合！";
		}else if(TextUtils.isEmpty(repassword)){
			flag = false;
			tips = "请输入确认密码！";
		}else if(!password.equals(repassword)){
			flag = false;
			tips = "确认密码与原密码不一致！";
		}else if(TextUtils.isEmpty(verify)){
			flag = false;
			tips = "请输入验证码！";
		}
		
		if(!flag){
			ToastUtil.ToastShort(AccountResetPasswordActivity.this, tips);
		}
		
		return flag;
	}
	
	/**
	 * Applies the same first two phone rules as checkInput, so the code request accepts exactly
	 * the numbers that the reset form would.
	 */
	private boolean checkPhone(){
		boolean flag = true;
		String tips = "";
		
		String phoneNum = edt_phonenum.getText().toString();
		
		if(TextUtils.isEmpty(phoneNum)){
			flag = false;
			tips = "请输入手机号！";
		}else if(phoneNum.length() > 11 || phoneNum.length() < 11){
			flag = false;
			tips = "手机号为11位数字！";
		}
		
		if(!flag){
			ToastUtil.ToastShort(AccountResetPasswordActivity.this, tips);
		}
		
		return flag;
	}
	
	/**
	 * Fetches the server's reply to a code request; a null result stands for any failure.
	 */
	class GetVerifyAsyncTask extends AsyncTask<String, XmlResponse, XmlResponse> {

		public GetVerifyAsyncTask(Context context) {
			// The constructor runs on the calling UI thread and overwrites the shared dialog
			// field, so onDestroy can dismiss only the most recently created dialog.
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					
				}
			});
			// Cancelling only closes the dialog; the request keeps running in the background.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage("正在获取验证码，请稍后...");
			mProgressDialog.show();
		}

		@Override
		protected XmlResponse doInBackground(String... params) {
			String url = params[0];
			Log.e("query update url = " + url);
			NetConnection conn = new NetConnection(AccountResetPasswordActivity.this);
			XmlResponse response = null;
			try {
				InputStream is = conn.requestGetInputStream(url);
				is = Common.printInputStream(is);
				IXmlParser xmlParser = new ResponseTypeXmlParser();
				response = (XmlResponse) xmlParser.parse(is);
			} catch (ConnectionException e) {
				e.printStackTrace();
				Log.w("NetworkConnectionException occurs when execute load online news MsgType = " + e.getMsgType() + ", url = " + url);
			} catch (ParserException e) {
				e.printStackTrace();
				Log.w("ParserException occurs when execute the download xml task!,  url = " + url);
			} catch (Exception e) {
				e.printStackTrace();
				Log.w("Exception occurs when execute the download xml task!,  url = " + url);
			}
			
			// Stays null when any exception above was caught, which onPostExecute reports as
			// failure.
			return response;
		}

		@Override
		protected void onPostExecute(XmlResponse result) {
			if (mProgressDialog != null) {
				// Outcomes are reported only while the dialog is still showing, so if the user
				// cancelled it there is no toast and no countdown.
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					if(result != null && result.getResponse_code() == 0){
						Toast.makeText(AccountResetPasswordActivity.this, "发送短信成功！", Toast.LENGTH_SHORT).show();
						// Runs for 30000 ms with a tick every 1000 ms, giving about 30 button
						// updates before onFinish re-enables the button.
						time = new TimeCount(30000, 1000);
						time.start();
					}else{
						Toast.makeText(AccountResetPasswordActivity.this, "获取验证码失败！",Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

	}
	
	/**
	 * 验证码的Timer
	 *
	 */
	class TimeCount extends CountDownTimer {
		/**
		 * Disables the get-code button while running and restores it when done.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_getverify.setText("获取验证码");
			btn_getverify.setClickable(true);
			btn_getverify.setEnabled(true);
			btn_getverify.setTextSize(13);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_getverify.setEnabled(false);
			btn_getverify.setClickable(false);
			// Integer division shows whole seconds left: 29500 ms remaining displays 29.
			btn_getverify.setText("再次获取验证码需" + millisUntilFinished / 1000 + "秒");
			btn_getverify.setTextSize(13);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing the dialog before the window goes away keeps Android from reporting a leaked
		// window.
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
	
	/**
	 * Sends the reset request; like GetVerifyAsyncTask, it yields null on any failure.
	 */
	class ResetPasswordAsyncTask extends AsyncTask<String, XmlResponse, XmlResponse> {

		public ResetPasswordAsyncTask(Context context) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					
				}
			});
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage("正在重置密码，请稍后...");
			mProgressDialog.show();
		}

		@Override
		protected XmlResponse doInBackground(String... params) {
			String url = params[0];
			// the query carries the new password, so only the part before it is logged
			String logUrl = url.indexOf('?') >= 0 ? url.substring(0, url.indexOf('?')) : url;
			Log.e("query update url = " + logUrl);
			NetConnection conn = new NetConnection(AccountResetPasswordActivity.this);
			XmlResponse response = null;
			try {
				InputStream is = conn.requestGetInputStream(url);
				is = Common.printInputStream(is);
				IXmlParser xmlParser = new ResponseTypeXmlParser();
				response = (XmlResponse) xmlParser.parse(is);
			} catch (ConnectionException e) {
				e.printStackTrace();
				Log.w("NetworkConnectionException occurs when execute load online news MsgType = " + e.getMsgType() + ", url = " + logUrl);
			} catch (ParserException e) {
				e.printStackTrace();
				Log.w("ParserException occurs when execute the download xml task!,  url = " + logUrl);
			} catch (Exception e) {
				e.printStackTrace();
				Log.w("Exception occurs when execute the download xml task!,  url = " + logUrl);
			}
			
			return response;
		}

		@Override
		protected void onPostExecute(XmlResponse result) {
			// Unlike the code request, the result is handled even if the user already cancelled
			// the dialog.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if(result != null && result.getResponse_code() == 0){
				Toast.makeText(AccountResetPasswordActivity.this, "修改密码成功！", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				// Extras are read from the fields when the reply arrives, so they hold whatever
				// text the fields have at that moment.
				intent.putExtra("user_name", edt_phonenum.getText().toString());
				intent.putExtra("user_password", edt_password.getText().toString());
				setResult(RESULT_OK, intent);
				AccountResetPasswordActivity.this.finish();
			}else if(result != null){
				// A non-zero code from the server is turned into a tip by
				// AccountManager.showResetPasswordTips.
				Toast.makeText(AccountResetPasswordActivity.this, AccountManager.showResetPasswordTips(result.getResponse_code()),Toast.LENGTH_SHORT).show();
			}else{
				// Reached when no parsed response exists, such as after a connection or parse
				// error.
				Toast.makeText(AccountResetPasswordActivity.this, "修改密码失败！",Toast.LENGTH_SHORT).show();
			}
		}

	}
}
