/*
 * Keeps the app's signed-in account: one UserInfo row held through AccountPersistence, a
 * process-wide online flag, and settings kept in MagPrefs. Token login and delayed auto-login run
 * as AsyncTasks that request the login address, parse the reply into an XmlResponse, and on
 * response code 0 rewrite the stored user, save the mobile number and uid to preferences, and set
 * the online flag. Static helpers such as getMemberLevel and isOpentone read the stored row only
 * while that flag is set, so they return defaults until a login succeeds in this process. Each
 * database method opens, works on and closes the store inside a block synchronized on the
 * persistence object. The tip methods turn server response codes into messages for the user.
 */
package com.galvovex.bjkx.bast.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.galvovex.bjkx.account.activities.AccountManagementActivity;
import com.galvovex.bjkx.account.activities.AccountUserDetailActivity;
import com.galvovex.bjkx.bast.activities.ShareActivity;
import com.galvovex.bjkx.bast.db.AccountPersistence;
import com.galvovex.bjkx.bast.db.Expression;
import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.entity.UserInfo;
import com.galvovex.bjkx.bast.net.ConnectionException;
import com.galvovex.bjkx.bast.net.NetConnection;
import com.galvovex.bjkx.bast.xmlparser.IXmlParser;
import com.galvovex.bjkx.bast.xmlparser.ParserException;
import com.galvovex.bjkx.bast.xmlparser.ResponseTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.data.XmlResponse;
import com.galvovex.bjkx.weibo.WeiboManager;

import java.io.InputStream;
import java.util.List;

/**
 * Most helpers are static and build a fresh AccountManager, and with it a fresh
 * AccountPersistence, on every call.
 */
public class AccountManager {
	/**
	 * Shared keys. TokenLoginAsyncTask puts its isUserCenter boolean under USER_NAME, and puts the
	 * UserInfo for AccountUserDetailActivity under USER_INFO.
	 */
	public static final String IS_AUTO_LOGIN = "is_auto_login";
	public static final String USER_INFO = "user_info";
	public static final String USER_NAME = "user_name";
	public static final String USER_PASSWORD = "user_password";
    public static final String IS_SHOW_USER="is_show_user";
	public static final String SMS_SEND_ACTIOIN = "ACCOUNT_SMS_SEND_ACTIOIN";
	public static final String SMS_DELIVERED_ACTION = "ACCOUNT_SMS_DELIVERED_ACTION";
	private Context mContext;
	private AccountPersistence account_db;
	/**
	 * Static, so every instance shares it. It is not persisted: it is false at each process start
	 * and turns true only through setOnline, which both login tasks call on success.
	 */
	private static boolean isOnline = false;
	

	
	public static int REQUEST_CODE = 4471;
	
	public AccountManager(Context context) {
		mContext = context;
		account_db = new AccountPersistence(context);
	}
	
	/**
	 * Only the static flag is read; the context argument is ignored, so the answer is the same for
	 * every context in the process.
	 */
	public static boolean isOnline(Context context) {
		// the state setOnline keeps (it always answered true, so logout did nothing)
		return isOnline;
	}
	
	public static void setOnline(boolean online) {
		isOnline = online;
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context; ShareActivity receives the
	 * text and image path under "content" and "img".
	 */
	public static void share2Weibo(Context context,String content,String imgPath) {
		Intent intent = new Intent(context,ShareActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("img", imgPath);
		intent.putExtra("content", content);
		context.startActivity(intent);
	}
	
	public static void unBindingWeibo(Context context) {
		WeiboManager manager = new WeiboManager(context);
		manager.unBindingWeibo();
	}
    
	/**
	 * Each of these preference wrappers creates its own MagPrefs and reads or writes one value.
	 */
	public static boolean isNoWifiAutoPlay(Context context){
		MagPrefs pref = new MagPrefs(context);
		return pref.getNoWifiPlay();
	}
	
	public static void setNoWifiAutoPlay(Context context , boolean auto){
		MagPrefs pref = new MagPrefs(context);
		pref.setNoWifiPlay(auto);
	}
	
	public static boolean isAutoDoladPaper(Context context){
		MagPrefs pref = new MagPrefs(context);
		return pref.getAutoDownloadMag();
	}
	
	public static void setAutoDoladPaper(Context context,boolean auto){
		MagPrefs pref = new MagPrefs(context);
		pref.setAutoDownloadMag(auto);
	}
	
	
	/**
	 * Both conditions come from the login tasks: setIsSendMsg(true) and a non-empty uid. If the
	 * flag is true but no uid was ever saved, this returns false.
	 */
	public static boolean isTokenRegister(Context context) {
		MagPrefs pref = new MagPrefs(context);
		return pref.getIsendMsg() && !TextUtils.isEmpty(pref.getPrefsUID());
	}
	
	
	/**
	 * Unlike isOnline, this value lives in preferences, so it survives a process restart.
	 */
	public static boolean isTokenLoginSuccess(Context context) {
		MagPrefs pref = new MagPrefs(context);
		return pref.getTokenLogin();
	}
	/**
	 * 是否token登录成功
	 * @param context
	 * @param tokenLogin
	 */
	public static void setTokenLoginSuccess(Context context, boolean tokenLogin) {
		MagPrefs pref = new MagPrefs(context);
		pref.setTokenLogin(tokenLogin);
	}
    
	/**
	 * The phone stored at login ("user_mobile", which Utils.addPhoneNumber reads too); it always
	 * answered "", so requests carried no phone.
	 */
	public static String getUserPhone(Context context){
		return new MagPrefs(context).getPrefsMobileNum();
	}
    
	/**
	 * activity  跳转到  用户登录/账户界面
	 * @param context  
	 */
	public static String getUserPhoneForResult(Activity context,int requstCode){
		// When online, the stored mobile is returned at once. Otherwise the login screen is
		// started for a result and "" is returned straight away, so the caller must handle
		// requstCode in its own activity-result callback.
		String phone = "";
		if(AccountManager.isOnline(context)){
			AccountManager manager = new AccountManager(context);
			UserInfo info = manager.getUserInfo();
			phone = info.getUser_mobile();
			
		}else{
			Intent intent = new Intent(context,AccountManagementActivity.class);			
			context.startActivityForResult(intent, requstCode);
		}
		return phone;
	}
	
	/**
	 * Returns 0 when offline or when the stored level is empty or not all digits. For example, "3"
	 * gives 3 and "v3" gives 0.
	 */
	public static int getMemberLevel(Context context){
		if(isOnline(context)){
		AccountManager manager = new AccountManager(context);
		UserInfo info = manager.getUserInfo();
		String memberLevel = info.getMember_level();
		if(!TextUtils.isEmpty(memberLevel)&&TextUtils.isDigitsOnly(memberLevel)){
		return Integer.parseInt(memberLevel);
		}
		}
		return 0;
	}
	
	/**
	 * Has no effect when offline; otherwise it rewrites the member level in the stored row.
	 */
	public static void setMemberLevel(Context context,String memberLevel){
		if(isOnline(context)){
		AccountManager manager = new AccountManager(context);
		manager.updataMemberLevel(memberLevel);
		}
	}

	/**
	 * Only the stored value "1" gives true. "0", other digit strings such as "2", non-digit text
	 * and the offline case all give false.
	 */
	public static boolean isOpentone(Context context){
		if(isOnline(context)){
		AccountManager manager = new AccountManager(context);
		UserInfo info = manager.getUserInfo();
		String tone = info.getTone_open();
		if(!TextUtils.isEmpty(tone)&&TextUtils.isDigitsOnly(tone)){
		switch (Integer.parseInt(tone)) {
		case 0:
			return false;
		case 1:
			return true;
		}
		}
		}
		return false;
	}
	

	/**
	 * Stores "1" or "0" through updataTone, which isOpentone then reads back; ignored while
	 * offline.
	 */
	public static void setTone(Context context, boolean tone) {
		if (isOnline(context)) {
			AccountManager manager = new AccountManager(context);
			manager.updataTone(tone);
		}
	}
	
	public void refresh(Context context) {
	}
	
	/**
	 * Runs Common.sendTokenMsg on a new plain thread, so it does not block the caller and reports
	 * nothing back.
	 */
	public void sendRegisterMsg() {
		new SendMsgAsyncTask(mContext).start();
	}

	/**
	 * TokenLoginAsyncTask calls these from onPostExecute, so they run on the main thread.
	 */
	public interface OnUserLoginLisenter{
		void onLoginSuccess();
		void onLoginFail();
	}
	
	/**
	 * Defaults to not opening the user-center screen and to having no listener.
	 */
	public void executeTokenLogin() {
		executeTokenLogin(false, null);
	}
	
	public void executeTokenLogin(boolean isUserCenter) {
		executeTokenLogin(isUserCenter, null);
	}
	
	/**
	 * The task constructor creates and shows a ProgressDialog, so this must be called on the UI
	 * thread with a context that can host a dialog.
	 */
	public void executeTokenLogin(boolean isUserCenter, OnUserLoginLisenter listener){
		new TokenLoginAsyncTask(mContext, isUserCenter, listener).execute();
	}
	
	/**
	 * The delay is in milliseconds; it is passed to Thread.sleep on the background thread.
	 */
	public void autoLogin(long delay) {
		new AutoLoginAsyncTask(mContext, delay).execute();
	}

	public void addUser(UserInfo info) {
		// removeUser opens and closes the store on its own; the insert then happens in a second
		// locked section.
		removeUser();
		synchronized (account_db) {
			account_db.open();
			account_db.insert(info);
			if (account_db != null) {
				account_db.close();
			}
		}
	}
    
	public void updataTone(boolean tone){
		UserInfo info = null;
		synchronized (account_db) {
			account_db.open();
			// A null filter is passed to query, and only the first returned row is used, the same
			// as in getUserInfo.
			List<Cache> list = account_db.query(null);
			if (list.size() > 0) {
				info = (UserInfo) list.get(0);
				if(tone){
					info.setTone_open("1");
				}else{
					info.setTone_open("0");
				}
			}
			// The row is written back under its own id, so only the tone field changes.
			account_db.update(info.getId(), info);
			if (account_db != null) {
				account_db.close();
			}
		}
	}
	
	public void updataMemberLevel(String level){
		UserInfo info = null;
		synchronized (account_db) {
			account_db.open();
			List<Cache> list = account_db.query(null);
			if (list.size() > 0) {
				info = (UserInfo) list.get(0);
			}
				info.setMember_level(level);
			account_db.update(info.getId(), info);
			// Queries again after the update so that the printed level is the stored one, not the
			// in-memory copy.
			List<Cache> list1 = account_db.query(null);
			if (list1.size() > 0) {
				info = (UserInfo) list1.get(0);
			}
			System.out.println("info.setMember_level() : "+ info.getMember_level());
			if (account_db != null) {
				account_db.close();
			}
		}
	}


	public void removeUser() {
		synchronized (account_db) {
			account_db.open();
			Expression expression = new Expression();
            // Deletes with an empty Expression, while removeAllUser calls the no-argument delete.
            account_db.delete(expression);
			if (account_db != null) {
				account_db.close();
			}
		}
	}
	
	public void removeAllUser(){
		synchronized (account_db) {
			account_db.open();
			account_db.delete();
			if (account_db != null) {
				account_db.close();
			}
		}
	}

	/**
	 * Returns the first row, or null when the store is empty.
	 */
	public UserInfo getUserInfo() {
		UserInfo info = null;
		synchronized (account_db) {
			account_db.open();
			List<Cache> list = account_db.query(null);
			if (list.size() > 0) {
				info = (UserInfo) list.get(0);
			}
			if (account_db != null) {
				account_db.close();
			}
		}
		return info;
	}

	
	/**
	 * The constructor shows a progress dialog, doInBackground performs the request, and
	 * onPostExecute saves the user, navigates and notifies the listener.
	 */
	class TokenLoginAsyncTask extends AsyncTask<String, XmlResponse, XmlResponse> {

		Context mContext;
		AccountManager mAccountManager;
		MagPrefs pref;
		boolean isTokenLoginSuccess = false ;
		private ProgressDialog mProgressDialog ;
		private OnUserLoginLisenter listener;
		private boolean isUserCenter = false ;
		public TokenLoginAsyncTask(Context context, boolean isUserCenter,
				OnUserLoginLisenter listener) {
			mContext = context;
			this.isUserCenter = isUserCenter;
			this.listener = listener;
			mAccountManager = new AccountManager(context);
			pref = new MagPrefs(context);
			isTokenLoginSuccess = AccountManager.isTokenRegister(context);
			mProgressDialog = new ProgressDialog(context );
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					
					
				}
			});
			// Cancelling hides the dialog; onPostExecute then finds it not showing and drops the
			// result without notifying the listener.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage("正在登录咪咕，请稍后...");
			mProgressDialog.show();
		}

		@Override
		protected XmlResponse doInBackground(String... params) {
			try {
				// Without a network it publishes progress, which shows a dialog on the UI thread,
				// and then returns null.
				if (Common.checkNetWorkState(mContext)) {
					StringBuilder sb = new StringBuilder();
					// Builds the login GET request with a fixed type parameter.
					sb.append("http://app.portal.example/account/account");
					sb.append("/login.do");
					sb.append("?type=");
					sb.append("0");
					NetConnection conn = new NetConnection(mContext);
					// The stream is replaced by whatever Common.printInputStream returns, and that
					// stream is what gets parsed.
					InputStream is = conn.requestGetInputStream(sb.toString());
                     is = Common.printInputStream(is);
					IXmlParser xmlParser = new ResponseTypeXmlParser();
					return (XmlResponse) xmlParser.parse(is);
				
				}else{
					// the hint is a dialog, shown on the UI thread
					publishProgress();
				}
			} catch (ConnectionException e) {
				// Every failure ends in a null result, which onPostExecute handles like a rejected
				// login.
				e.printStackTrace();
			} catch (ParserException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(XmlResponse... values) {
			// openNetErrDialog belongs to the outer AccountManager, so its dialog uses the outer
			// mContext, which is the same context that was passed to this task.
			openNetErrDialog();
		}

		@Override
		protected void onPostExecute(XmlResponse response) {
			if(mProgressDialog!=null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}else{
				return ;
			}
			
			// Only response code 0 counts as success. A null response, for example after no
			// network or an exception, takes the re-login branch.
			if (response != null && response.getResponse_code() == 0) {
				String uid = response.getUid();
				UserInfo info = mAccountManager.getUserInfo();
				String moblie = response.getUserMobile();
				// 第一次登陆 
				if (TextUtils.isEmpty(moblie)) {
					Intent intent = new Intent(mContext, AccountManagementActivity.class);
					intent.putExtra(USER_NAME,isUserCenter );
					mContext.startActivity(intent);
				} else {
					// The existing row is reused so that fields the response does not carry stay
					// as stored.
					if (info == null) {
						info = new UserInfo();
					}

					info.setUser_id(response.getUid());
					info.setUc_id(response.getUcId());
					info.setUser_mobile(response.getUserMobile());
					info.setUser_province(response.getUserProvince());
					info.setTone_open(response.getToneOpen());
					info.setMember_level(response.getMemberLevel());
					info.setUser_name(response.getUserName());
					if (!TextUtils.isEmpty(moblie)) {
						if (moblie.equals(info.getUser_mobile())) {
							info.setUser_password(info.getUser_password());
						}
					}

					// Replaces the stored row before the online flag is set, so helpers that
					// depend on the flag can already read the new data.
					mAccountManager.addUser(info);
					pref.savePrefsMobileNum(info.getUser_mobile());
					pref.setIsSendMsg(true);
					AccountManager.setOnline(true);
					AccountManager.setTokenLoginSuccess(mContext, true);
					// The uid is saved only when present; otherwise the old one stays, and
					// isTokenRegister depends on it.
					if(!TextUtils.isEmpty(uid)){
						pref.savePrefsUID(uid);						
					}
					if (isUserCenter) {
						Intent intent = new Intent();
						intent.putExtra(USER_INFO, info);
						// The new-task flag allows starting the screen from whichever context the
						// task holds.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setClass(mContext, AccountUserDetailActivity.class);
						mContext.startActivity(intent);
					}else{
						Toast.makeText(mContext, "登陆成功，您可以继续操作!", Toast.LENGTH_SHORT).show();
					}
				}
				if(listener!=null){
					listener.onLoginSuccess();
				}
			} else {// 重新登录	
				Intent intent = new Intent(mContext, AccountManagementActivity.class);
				intent.putExtra(USER_NAME,isUserCenter );
				mContext.startActivity(intent);
				if(listener!=null){
					listener.onLoginFail();
				}
			}
		}

	}

	/**
	 * A silent version of token login: no dialog, no listener and no navigation. A failed or
	 * skipped attempt leaves all state as it was.
	 */
	class AutoLoginAsyncTask extends AsyncTask<String, XmlResponse, XmlResponse> {

		Context mContext;
		AccountManager mAccountManager;
		MagPrefs pref;
		long delay;
		boolean isTokenLoginSuccess;

		public AutoLoginAsyncTask(Context context,long mDelay) {
			mContext = context;
			mAccountManager = new AccountManager(context);
			pref = new MagPrefs(context);
			delay = mDelay;
			isTokenLoginSuccess = AccountManager.isTokenRegister(context);
		}

		@Override
		protected XmlResponse doInBackground(String... params) {
			try {
			
				// An interrupt during the sleep is caught by the generic catch and yields null.
				Thread.sleep(delay);
				// after the given delay, try an automatic login
				if (isOnline(mContext) || !Common.checkNetWorkState(mContext)) {
					// already online or no network
				} else {
					StringBuilder sb = new StringBuilder();
					sb.append("http://app.portal.example/account/account");
					sb.append("/login.do");
					sb.append("?type=");
					sb.append("0");
					NetConnection conn = new NetConnection(mContext);
					InputStream is = conn.requestGetInputStream(sb.toString());
                    is = Common.printInputStream(is);
					IXmlParser xmlParser = new ResponseTypeXmlParser();
					return (XmlResponse) xmlParser.parse(is);
				} 
			}catch(ConnectionException e){
				e.printStackTrace();
			} catch (ParserException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(XmlResponse response) {
			// Unlike token login, it does not check for an empty mobile; any successful response
			// is saved.
			if (response != null && response.getResponse_code() == 0) {
				String uid = response.getUid();
				UserInfo info = mAccountManager.getUserInfo();
				String moblie = response.getUserMobile();
					if (info == null) {
						info = new UserInfo();
					}

					info.setUser_id(response.getUid());
					info.setUc_id(response.getUcId());
					info.setUser_mobile(response.getUserMobile());
					info.setUser_province(response.getUserProvince());
					info.setTone_open(response.getToneOpen());
					info.setMember_level(response.getMemberLevel());
					info.setUser_name(response.getUserName());
					if (!TextUtils.isEmpty(moblie)) {
						if (moblie.equals(info.getUser_mobile())) {
							info.setUser_password(info.getUser_password());
						}
					}

					mAccountManager.addUser(info);
					pref.savePrefsMobileNum(info.getUser_mobile());
					pref.setIsSendMsg(true);
					AccountManager.setOnline(true);
					AccountManager.setTokenLoginSuccess(mContext, true);
					if(!TextUtils.isEmpty(uid)){
						pref.savePrefsUID(uid);						
					}
			}
		}
	}
	
	/**
	 * Although named like a task, this is a Thread; start() runs run() on a new thread, and
	 * super.run() does nothing because no Runnable was given.
	 */
	class SendMsgAsyncTask extends Thread {

		Context mContext;

		

		public SendMsgAsyncTask(Context context) {
			mContext = context;
		}

		@Override
		public void run() {
			super.run();
			Common.sendTokenMsg(mContext);
		}
	}

	/**
	 * Codes not listed keep the default text. The underscores in the long literals only group
	 * digits.
	 */
	public static String showResetPasswordTips(int responseCode) {
		String tip = "密码重置失败！";

		switch (responseCode) {
		case -1:
			tip = "重置密码失败,请重新尝试!";
			break;
		case 2:
			tip = "确认密码不匹配";
			break;
		case 605:
			tip = "指定手机号未绑定帐号";
			break;
		case 606:
			tip = "不允许接口重置密码的帐号";
			break;
		case 608:
			tip = "重置失败";
			break;	
		case 1009_25446:
			tip = "用户不存在";
			break;
		case 1009_25508:
			tip = "确认码校验失败";
			break;
		}

		return tip;
	}

	/**
	 * Works the same way: any unlisted code returns the default registration-failure text.
	 */
	public static String showRegisterTips(int responseCode) {
		String tip = "注册失败！";

		switch (responseCode) {
		case -2:
			tip = "非移动手机号码";
			break;
		case -1:
			tip = "注册失败,请重新尝试!";
			break;
		case 603:
			tip = "用户名不符合规则或者包含屏蔽字符";
			break;
		case 604:
			tip = "用户名已存在";
			break;
		case 605:
			tip = "手机号已绑定帐号";
			break;
		case 606:
			tip = "手机号已达到可激活帐号上限";
			break;
		case 607:
			tip = "验证码错误";
			break;
		case 608:
			tip = "注册失败";
			break;
		case 609:
			tip = "手机号被锁定";
			break;
		case 700:
			tip = "UC关闭服务";
			break;
		case 1009_25445:
			tip = "注册用户已经存在";
			break;
		}

		return tip;
	}

	/**
	 * Works the same way: any unlisted code returns the default login-failure text.
	 */
	public static String showLoginTips(int responseCode) {
		String tip = "登录失败！";

		switch (responseCode) {
		case -1:
			tip = "登录失败,请重新尝试!";
			break;
		case 2:
			tip = "密码错误";
			break;
		case 3:
			tip = "用户不存在";
			break;
		case 4:
			tip = "用户状态为无效";
			break;
		case 5:
			tip = "用户未激活";
			break;
		case 7:
			tip = "限制接口登陆帐号";
			break;
		case 9:
			tip = "预注册帐号不允许登陆";
			break;
		case 1009_25446:
			tip = "用户不存在";
			break;
		}

		return tip;
	}
	
	/**
	 * 展示无网页面链接设置指引
	 */
    public void openNetErrDialog(){	
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示").setMessage("联网失败，请检查您的联网设置！")
				.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The "/" action is overwritten by VIEW below; the explicit component
						// opens the system wireless settings screen.
						Intent mIntent = new Intent("/");
						ComponentName comp = new ComponentName("com.android.settings",
								"com.android.settings.WirelessSettings");
						mIntent.setComponent(comp);
						mIntent.setAction("android.intent.action.VIEW");
						mContext.startActivity(mIntent);

					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Cancel only closes the dialog; nothing else reacts to it.
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
