/*
 * Runs a phone-number sign-up screen backed by HTTP requests that return XML. onCreate writes a
 * default avatar JPEG to external storage, then RequestUID fetches a uid and stores it in MagPrefs
 * for the later requests. The verify button validates the number and runs GetVerifyAsyncTask,
 * whose success starts a 180-second TimeCount that locks the button. Gallery or camera avatars
 * pass through the system crop screen and overwrite the same touxiang.jpg. Submit validates every
 * field, then RegisterAsyncTask uploads that file through post, feeds the returned path into the
 * register URL, saves the account through AccountManager and returns the phone and password to the
 * caller on code 0.
 */
package com.galvovex.bjkx.account.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.core.UserStatistic;
import com.galvovex.bjkx.bast.entity.UserInfo;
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
import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;
import com.galvovex.bjkx.bast.xmlparser.data.XmlResponse;
import com.galvovex.bjkx.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Registration activity whose widgets and registration state are shared between its click
 * listeners and its inner AsyncTask classes.
 */
public class AccountRegisterActivity extends BaseActivity {

	/**
	 * Shared by RegisterAsyncTask and GetVerifyAsyncTask: each constructor replaces it, and each
	 * onPostExecute dismisses whichever dialog the field holds at that moment.
	 */
	private ProgressDialog mProgressDialog;
	private ImageView btn_header_left;
	private RelativeLayout header;
	private Button btn_getverify;
	private Button btn_submit;
	private EditText edt_phonenum;
	private EditText edt_username;
	private EditText edt_password;
	private EditText edt_repassword;
	private EditText edt_verify;
	/* 显示出来的头像 */
	private CircleImageView circleImageView;
	private MagPrefs magPrefs;
	/**
	 * Receives the message RequestUID posts after the uid request, with arg2 set to 3 when a uid
	 * was saved and 4 when none came back.
	 */
	private Handler myHandler;
	/* 更换头像 */
	private String userHeadImageUrl;
	private String userHeadImageLocal;
	/* 注册用 */
	private String userPass;
	private String nickName;
	/**
	 * userPass, nickName and userPhone are copied from the form by SubmitOnClickListener after
	 * checkInput passes, so RegisterAsyncTask.onPostExecute can build the UserInfo from them.
	 */
	private String userPhone;
	/**
	 * Replaced by a new TimeCount on every successful verification-code request.
	 */
	private TimeCount time;
	/**
	 * Created in onCreate; gets the new UserInfo only when registration returns code 0.
	 */
	AccountManager accountManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The default avatar is written before initView and before any request, so touxiang.jpg
		// exists for the upload even if the user never picks a picture. loadUID runs last because
		// RequestUID reads magPrefs in its constructor and posts to myHandler when done.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_account_register);

		header = (RelativeLayout) findViewById(R.id.header);
		header.setVisibility(View.VISIBLE);

		final TextView headerTitle = (TextView) findViewById(R.id.title_header_mid);
		Typeface fonts = Typeface.createFromAsset(getAssets(),"fonts/FZBIAOYSJW.TTF");
		headerTitle.setTypeface(fonts);
		headerTitle.setText("注册");
		headerTitle.setVisibility(View.VISIBLE);
		magPrefs = new MagPrefs(this);

		// 初始化用户默认头像
		initDefaultHeadImage();
		initView();
		accountManager=new AccountManager(this);
		myHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
			}
		};
		loadUID();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking; paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void loadUID() {
		// The uid request is sent only when Common.checkNetWorkState is true and
		// Common.isCMMMDefaultAPNAvailable is false; otherwise only a toast appears and the stored
		// uid is left untouched.
		if (Common.checkNetWorkState(this)&& !Common.isCMMMDefaultAPNAvailable(this)) {
			// 向服务器请求uid
			String mUrl = "http://app.accounts.example/account/account"
					+ "/gid.do";
			// RequestUID's constructor clears any stored uid before the request runs, so a failed
			// request leaves no uid in MagPrefs.
			new RequestUID(this).execute(mUrl);
		} else {
			Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	public void initDefaultHeadImage() {
		// Decodes the bundled default avatar and saves it as a quality-100 JPEG, overwriting any
		// earlier avatar at the same path every time the activity is created. Failures are only
		// printed.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.myinfo_default_tx);
		// 在sd中写入默认头像
		File SpicyDirectory = new File(Environment
				.getExternalStorageDirectory()
				+ "/bast/userimage/");
		// mkdirs returns false when the directory already exists; the result is not checked, so an
		// existing directory causes no problem.
		SpicyDirectory.mkdirs();
		String filename = Environment.getExternalStorageDirectory()
				+ "/bast/userimage/touxiang.jpg";

		FileOutputStream out = null;

		try {
			out = new FileOutputStream(filename);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Flush and close sit in separate try blocks so a failing flush still lets the stream
			// be closed.
			if (out != null) {
				try {
					out.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void initView() {
		circleImageView = (CircleImageView) findViewById(R.id.circleImageView);
		// Tapping the round avatar opens the gallery-or-camera chooser.
		circleImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ShowPickDialog();
			}
		});
		
		Typeface fonts = Typeface.createFromAsset(getAssets(),
				"fonts/FZBIAOYSJW.TTF");

		// 头上左按钮
		btn_header_left = (ImageView) findViewById(R.id.btn_header_left);
		btn_header_left.setVisibility(View.VISIBLE);

		// 获取验证码
		btn_getverify = (Button) findViewById(R.id.btn_getverify);
		btn_getverify.setTypeface(fonts);
		// setFlags replaces every paint flag with the underline flag alone, which is why
		// anti-aliasing is switched back on in the next line.
		btn_getverify.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		btn_getverify.getPaint().setAntiAlias(true);

		// 提交注册
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setTypeface(fonts);

		// Wedget
		edt_phonenum = (EditText) findViewById(R.id.edt_phonenum);
		edt_phonenum.setTypeface(fonts);
		edt_username = (EditText) findViewById(R.id.edt_username);
		edt_username.setTypeface(fonts);
		edt_password = (EditText) findViewById(R.id.edt_password);
		edt_password.setTypeface(fonts);
		edt_repassword = (EditText) findViewById(R.id.edt_repassword);
		edt_repassword.setTypeface(fonts);
		edt_verify = (EditText) findViewById(R.id.edt_verify);
		edt_verify.setTypeface(fonts);

		// Listener事件
		btn_header_left.setOnClickListener(new HeaderLeftOnClickListener());
		btn_getverify.setOnClickListener(new GetVerifyOnClickListener());
		btn_submit.setOnClickListener(new SubmitOnClickListener());
	}

	/**
	 * 头像对话框
	 */
	private void ShowPickDialog() {
		// Request code 1 (gallery) and 2 (camera) are matched in onActivityResult; the crop screen
		// later answers with 3.
		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setNegativeButton("相册",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent(Intent.ACTION_PICK,
										null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(intent, 1);
							}
						})
				.setPositiveButton("拍照",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								// No output file is given to the camera, so it returns a thumbnail
								// Bitmap in the "data" extra, which saveToSdcard reads.
								Intent intent = new Intent(
										"android.media.action.IMAGE_CAPTURE");
								startActivityForResult(intent, 2);
							}
						}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this null check on data gates every case; resultCode is never read.
		if (data != null) {
			switch (requestCode) {

			case 1:
				// 相册选取的数据
				startPhotoZoom(data.getData());
				break;
			case 2:
				// 相机拍摄的数据
				saveToSdcard(data);
				// 启动剪辑界面前必须先保证原始图片已经保存成功
				File temp = new File(
						"/sdcard/bast/userimage/touxiang.jpg");
				// The hard-coded /sdcard path has to match the external-storage path saveToSdcard
				// writes. If storage is not mounted, nothing is written and the crop opens the
				// default avatar written in onCreate.
				Uri uri = Uri.fromFile(temp);
				startPhotoZoom(uri);

				break;
			case 3:
				// 剪切后的照片
				if (data != null) {
					// The crop result carries the bitmap itself, because startPhotoZoom asks for
					// return-data.
					setPicToView(data);
				}
				break;
			default:
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 将进行剪裁后的图片显示到UI界面上
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {

		// The "data" extra holds the cropped bitmap (150×150 as requested by startPhotoZoom). It
		// overwrites touxiang.jpg so RegisterAsyncTask uploads the cropped picture, then it is
		// shown in the round view.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			// 设置头像图片
			FileOutputStream out = null;
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/bast/userimage");
			file.mkdirs();
			String fileName = Environment.getExternalStorageDirectory()
					+ "/bast/userimage/touxiang.jpg";
			File fileImage = new File(fileName);

			try {
				out = new FileOutputStream(fileImage);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// The drawable is displayed even when writing the file failed, so the shown avatar can
			// differ from the one that will be uploaded.
			circleImageView.setImageDrawable(drawable);
		}

	}

	/**
	 * 启动系统剪裁界面，剪裁结果以请求码3返回
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		// Asks the system crop activity for a 1:1 crop scaled to 150×150, returned as a Bitmap in
		// the result intent under request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * 将拍摄的照片保存到SD卡上
	 * 
	 * @param data
	 */
	public void saveToSdcard(Intent data) {
		// Without mounted external storage nothing is saved and no toast appears.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			DateFormat dFormat = new DateFormat();
			// The timestamp name (hh is the 12-hour field) is only shown in a toast; the picture
			// is always written to the fixed touxiang.jpg path.
			CharSequence now = dFormat.format("yyyyMMdd_hhmmss",
					Calendar.getInstance(Locale.CHINA));
			String fileName = now + ".jpg";// 命名照片

			Toast.makeText(this, fileName, Toast.LENGTH_LONG).show();

			// The camera thumbnail from the "data" extra, present because no output file was
			// requested.
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			// 设置头像图片
			FileOutputStream out = null;
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/bast/userimage");
			file.mkdirs();
			String tempfileName = Environment.getExternalStorageDirectory()
					+ "/bast/userimage/touxiang.jpg";
			File tempfileImage = new File(tempfileName);

			try {
				out = new FileOutputStream(tempfileImage);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	// 检查信息输入的情况
	private boolean checkInput() {
		// Checks fields in a fixed order (phone, password, confirmation, verification code,
		// nickname) and toasts the first failing rule; true only when every check passes.
		String phoneNum = edt_phonenum.getText().toString();
		String password = edt_password.getText().toString();
		String username = edt_username.getText().toString();
		String repassword = edt_repassword.getText().toString();
		String verify = edt_verify.getText().toString();

		String tip = "";
		boolean isInputRight = false;
		try {
			Pattern.compile("[^0-9](.)*");
					// The else-if below accepts exactly 11 characters: not more than 11 and not
					// fewer than 11, so 10 or 12 characters give the phone tip. Only the length is
					// checked, not the digits.
					if (TextUtils.isEmpty(phoneNum)) {
						tip = "请输入手机号！";
						isInputRight = false;
					} else if (!(phoneNum.length() > 11)
							&& !(phoneNum.length() < 11)) {
						// Passwords of 6 to 12 characters pass this level; 5 or 13 characters fall
						// to the 6-12 tip, and the characters themselves are not checked.
						if (TextUtils.isEmpty(password)) {
							tip = "请输入密码！";
							isInputRight = false;
						} else if (!(password.length() > 12)
								&& !(password.length() < 6)) {
							if (TextUtils.isEmpty(repassword)) {
								tip = "请输入确认密码！";
								isInputRight = false;
							} else if (!password.equals(repassword)) {
								tip = "确认密码与原密码不一致！";
								isInputRight = false;
							} else if (TextUtils.isEmpty(verify)) {
								tip = "请输入验证码！";
								isInputRight = false;
							} 
							else if (TextUtils.isEmpty(username)) {
								tip = "请输入昵称！";
								isInputRight = false;
							} else if ((username.length() > 25)) {
								// A 26-character nickname lands here and one of 25 passes; the
								// length counts Java chars.
								tip = "昵称太长,无法注册";
								isInputRight = false;
							}

							else {
								isInputRight = true;
							}
						} else {
							tip = "密码为6-12数字字母混合！";
							isInputRight = false;
						}
					} else {
						tip = "手机号为11位数字！";
						isInputRight = false;
					}
			
			if (!isInputRight) {
				ToastUtil.ToastShort(this, tip);
			}
		} catch (Exception e) {
			// Any exception leaves isInputRight at whatever it held when thrown, normally false,
			// and no toast is shown.
			e.printStackTrace();
		}

		return isInputRight;
	}

	private boolean checkPhone() {
		// Same 11-character rule as checkInput, applied to the phone field only; used before
		// requesting a verification code.
		String phoneNum = edt_phonenum.getText().toString();
		String tip = "";
		boolean isInputRight = false;

		if (TextUtils.isEmpty(phoneNum)) {
			tip = "请输入手机号！";
			isInputRight = false;
		} else if (!(phoneNum.length() > 11) && !(phoneNum.length() < 11)) {
			isInputRight = true;
		} else {
			tip = "手机号为11位数字！";
			isInputRight = false;
		}
		if (!isInputRight) {
			ToastUtil.ToastShort(this, tip);
		}
		return isInputRight;
	}

	// 注册
	class RegisterAsyncTask extends AsyncTask<String, XmlResponse, XmlResponse> {

		/**
		 * Runs on the UI thread when the task is built, before execute, so the dialog is up before
		 * any network work. The cancel listener is empty, so cancelling only hides the dialog
		 * while the task keeps running.
		 */
		public RegisterAsyncTask(Context context) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
 
				}
			});
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage("正在注册，请稍后...");
			mProgressDialog.show();
		}

		@Override
		protected XmlResponse doInBackground(String... params) {
			// Two requests in sequence: upload touxiang.jpg, parse the returned body as XML for
			// the image path, then call the register URL with that path appended. Any failure
			// returns null, which onPostExecute reports as a generic failure.
			NetConnection conn = null;
			String url = params[0];
			String uid = magPrefs.getPrefsUID();
			InputStream is = null;
			// Only the part before '?' is logged, which leaves the query out of the log.
			Log.e("query update url = " + url.split("\\?")[0]);
			// 上传头像并获取服务器返回的路径
			userHeadImageLocal = Environment.getExternalStorageDirectory()
					+ "/bast/userimage/touxiang.jpg";
			File file = new File(Environment.getExternalStorageDirectory()+ "/bast/userimage/touxiang.jpg");
			Map<String,String> faceUrlMap = null;
			try {
				// The stored uid is sent as userId. If the file is missing, post throws before any
				// request and faceUrlMap stays null.
				faceUrlMap = post("http://app.accounts.example/account/account/uploadClientPicture.do?picType=jpg&userId="+uid,null,file);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// With a null map the upload step is skipped; userHeadImageUrl then keeps its previous
			// value (null on the first try), uploadResultStream stays null and the method returns
			// null without registering.
			if(faceUrlMap!=null){
				// A non-200 status, or a body that is empty or the text "null", ends the task. An
				// IOException inside post leaves the map empty, get returns null, and
				// "200".equals(null) is false, so that case ends here too.
				if (!"200".equals(faceUrlMap.get("stateCode")))return null;
				if ("null".equalsIgnoreCase(faceUrlMap.get("result"))||"".equals(faceUrlMap.get("result")))return null;
				userHeadImageUrl = faceUrlMap.get("result");
			}

			InputStream uploadResultStream = null;
			if (userHeadImageUrl != null)
				uploadResultStream = new ByteArrayInputStream(userHeadImageUrl.getBytes());
			IXmlParser xmlParser = new ResponseTypeXmlParser();
			XmlResponse xmlObject = null;
			if (uploadResultStream != null) {
				try {
					xmlObject = (XmlResponse) xmlParser.parse(uploadResultStream);
				} catch (ParserException e) {
					e.printStackTrace();
				}
			}
			if (xmlObject != null) {
				// The parsed path replaces the raw body and is appended as picUrl after the query
				// that SubmitOnClickListener built.
				userHeadImageUrl = xmlObject.getImgpath();
				url += "&picUrl=" + userHeadImageUrl;
				conn = new NetConnection(AccountRegisterActivity.this);
				try {
					is = conn.requestGetInputStream(url, uid);
					is = Common.printInputStream(is);
					// The register response is parsed with the same parser type as the upload
					// response; its response code drives onPostExecute.
					xmlParser = new ResponseTypeXmlParser();
					xmlObject = (XmlResponse) xmlParser.parse(is);
					return xmlObject;
				} catch (ConnectionException e) {
					e.printStackTrace();
					Log.w("NetworkConnectionException occurs when execute load online news MsgType = "
							+ e.getMsgType() + ", url = " + url);
				} catch (ParserException ex) {
					ex.printStackTrace();
					Log.w("ParserException occurs when execute the download xml task!,  url = "
							+ url);
				} catch (Exception exception) {
					exception.printStackTrace();
					Log.w("Exception occurs when execute the download xml task!,  url = "
							+ url);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(XmlResponse result) {
			// Codes 0 through 5, 111 and 112 each get their own handling; other codes are turned
			// into text by AccountManager.showRegisterTips.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (result != null) {
				System.out.println("AAAAAAAAAAAAAAAAAAAA::: "
						+ (result != null ? String.valueOf(result.getResponse_code()) : "null"));

				if (result != null
						&& result.getResponse_code() == 0) {
					// firstLaunchOrRegisterSuccess is called on success, for unlisted codes and
					// for a null result, but not for codes 1 to 5, 111 or 112.
					UserStatistic us = new UserStatistic(
							AccountRegisterActivity.this);
					us.firstLaunchOrRegisterSuccess(userPhone);
					UserInfo info=new UserInfo();
					info.setUser_mobile(userPhone);
					info.setUser_password(userPass);
					info.setUser_name(nickName);
					info.setUserHeadImageUrl(userHeadImageUrl);
					info.setUserHeadImageLocal(userHeadImageLocal);
					// The values stored here are the ones copied at submit time, plus the uploaded
					// path and the local file path.
					accountManager.addUser(info);

					Toast.makeText(AccountRegisterActivity.this, "注册成功！",
							Toast.LENGTH_SHORT).show();
					
					// 用户注册统计
					MobclickAgent.onEvent(AccountRegisterActivity.this, "res_userNum");

					// 获取从提交过来的数据，并放回注册结果回去到前一界面
					Intent intent = new Intent();
					// The caller gets the phone number under "user_name" and the password as
					// typed, read again from the fields, with result code 111.
					intent.putExtra("user_name",
							edt_phonenum.getText().toString());
					intent.putExtra("user_password",
							edt_password.getText().toString());
					setResult(111, intent);
					finish();
				} else if (result != null && 1 == result.getResponse_code()) {
					Toast.makeText(AccountRegisterActivity.this,
							"手机号不正确，注册失败。", Toast.LENGTH_LONG).show();
				} else if (result != null && 2 == result.getResponse_code()) {
					Toast.makeText(AccountRegisterActivity.this,
							"手机号重复，注册失败。", Toast.LENGTH_LONG).show();
				} else if (result != null && 3 == result.getResponse_code()) {
					Toast.makeText(AccountRegisterActivity.this,
							"用户名格式不正确，注册失败。", Toast.LENGTH_LONG).show();
				} else if (result != null && 4 == result.getResponse_code()) {
					Toast.makeText(AccountRegisterActivity.this,
							"用户名重复，注册失败。", Toast.LENGTH_LONG).show();
				} else if (result != null && 5 == result.getResponse_code()) {
					Toast.makeText(AccountRegisterActivity.this,
							"密码格式不正确，注册失败。", Toast.LENGTH_LONG).show();
				} else if (result != null && 112 == result.getResponse_code()) {
					Toast.makeText(AccountRegisterActivity.this,
							"验证码错误。", Toast.LENGTH_LONG).show();
				} else if (result != null && 111 == result.getResponse_code()) {
					Toast.makeText(AccountRegisterActivity.this,
							"手机号已经被注册，注册失败。", Toast.LENGTH_LONG).show();
				} else if (result != null) {
					Toast.makeText(
							AccountRegisterActivity.this,
							AccountManager.showRegisterTips(result
									.getResponse_code()), Toast.LENGTH_SHORT)
							.show();
					// Unlisted codes record the same statistic as a successful registration.
					UserStatistic us = new UserStatistic(
							AccountRegisterActivity.this);
					us.firstLaunchOrRegisterSuccess(userPhone);
				}
			} else {
				Toast.makeText(AccountRegisterActivity.this, "注册失败！",Toast.LENGTH_SHORT).show();
				UserStatistic us = new UserStatistic(AccountRegisterActivity.this);
				us.firstLaunchOrRegisterSuccess(userPhone);
			}
		}
	}

	// 获取验证码
	class GetVerifyAsyncTask extends
			AsyncTask<String, XmlResponse, XmlResponse> {
		public GetVerifyAsyncTask(Context context) {
			// Replaces the shared mProgressDialog; cancelling it does not stop the request.
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {

				}
			});
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage("正在获取验证码，请稍后...");
			mProgressDialog.show();
		}

		@Override
		protected XmlResponse doInBackground(String... params) {
			// Single GET with the stored uid. Every failure is logged and turned into null, which
			// onPostExecute shows as a failure toast.
			NetConnection conn = null;
			XmlObject xmlObject = null;
			String url = params[0];

			String uid = magPrefs.getPrefsUID();
			IXmlParser xmlParser = null;
			InputStream is = null;
			Log.e("query update url = " + url.split("\\?")[0]);
			conn = new NetConnection(AccountRegisterActivity.this);
			try {
				is = conn.requestGetInputStream(url, uid);
				is = Common.printInputStream(is);
				xmlParser = new ResponseTypeXmlParser();
				xmlObject = xmlParser.parse(is);
				return (XmlResponse) xmlObject;
			} catch (ConnectionException e) {
				e.printStackTrace();
				Log.w("NetworkConnectionException occurs when execute load online news MsgType = "
						+ e.getMsgType() + ", url = " + url);
			} catch (ParserException ex) {
				ex.printStackTrace();
				Log.w("ParserException occurs when execute the download xml task!,  url = "
						+ url);
			} catch (Exception exception) {
				exception.printStackTrace();
				Log.w("Exception occurs when execute the download xml task!,  url = "
						+ url);
			}

			return null;
		}

		@Override
		protected void onPostExecute(XmlResponse result) {
			// The toast and timer run only if the dialog is still showing, so after the user
			// cancels it the result is dropped and no countdown starts.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				if (result != null && result.getResponse_code() == 0) {
					Toast.makeText(AccountRegisterActivity.this, "发送短信成功！",
							Toast.LENGTH_SHORT).show();
					// 180000 ms total with one tick each 1000 ms; TimeCount disables the button
					// until onFinish restores it.
					time = new TimeCount(180000, 1000);
					time.start();
				} else {
					Toast.makeText(AccountRegisterActivity.this, "获取验证码失败！",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	// 实现返回按钮的Listener
	private class HeaderLeftOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// No setResult call here, so the caller gets the default cancelled result.
			finish();
		}
	}

	// 实现获取验证码按钮的Listener
	private class GetVerifyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The network check comes first, then checkPhone; a failing check leaves no request
			// running.
			if (!Common.checkNetWorkState(AccountRegisterActivity.this)) {
				openNetErrDialog();
			} else {
				boolean checkPhone = checkPhone();
				if (checkPhone) {
					String phoneNum = null;
					StringBuilder sb = new StringBuilder();
					sb.append("http://app.accounts.example/account/account"
							+ "/gvc.do");
					try {
						phoneNum = edt_phonenum.getText().toString();
						// The number is appended as the mbe query value exactly as typed.
						sb.append("?mbe=" + phoneNum);
					} catch (Exception e) {
						e.printStackTrace();
					}
					new GetVerifyAsyncTask(AccountRegisterActivity.this)
							.execute(sb.toString());
				}
			}
		}
	}

	// 实现提交注册按钮的Listener
	private class SubmitOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// 获取ver，传给服务器
			PackageManager pm = AccountRegisterActivity.this
					.getPackageManager();
			PackageInfo pi;
			String ver;
			String did;
			String pcode;
			try {
				// Reads this package's versionName for the ver parameter. A NameNotFoundException
				// skips the whole submit, including the network and input checks.
				pi = pm.getPackageInfo("com.galvovex.bjkx", 0);
				ver = pi.versionName;

				// 获取手机的did传给服务器
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				did = tm.getDeviceId();

				// 手机的厂商ID，提交给服务器
				pcode = "docool";
				// Network state is checked before the fields, so with no network only the error
				// dialog appears.
				if (!Common.checkNetWorkState(AccountRegisterActivity.this)) {
					openNetErrDialog();
				} else {
					// The form values are copied into the activity fields only after every check
					// passes.
					if (checkInput()) {
						String phoneNum;
						String password;
						String username;
						String verify;
						phoneNum = edt_phonenum.getText().toString();
						userPhone = phoneNum;

						password = edt_password.getText().toString();
						userPass = password;

						username = edt_username.getText().toString();
						nickName = username;
						// Only the nickname goes through all2utf; the other values are
						// concatenated into the query as typed, and type=1 marks a phone
						// registration.
						verify = edt_verify.getText().toString();
						// 昵称做转码处理
						String tc = all2utf(username);

						// type=1为电话注册
						new RegisterAsyncTask(AccountRegisterActivity.this)
								.execute("http://app.accounts.example/account/account/reg.do?ver=" + ver + "&did=" + did
										+ "&pcode=" + pcode + "&mbe=" + phoneNum + "&pw=" + password + "&verify=" + verify
										+ "&userName=" + tc + "&type=1");

						// 用户注册统计
						MobclickAgent.onEvent(AccountRegisterActivity.this, "res_userNum");
					}
				}
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}


		}
	}

	public Map<String, String> post(String url,List<NameValuePair> params,File file) throws FileNotFoundException {
		// The file is streamed as the raw request body with content type binary/octet-stream and
		// chunked transfer. The returned map has "stateCode" and "result" after a response, or is
		// empty after an IOException.
		InputStream iss = new FileInputStream(file);
		InputStreamEntity inputStreamEntity = new InputStreamEntity(iss, file.length());
		inputStreamEntity.setContentType("binary/octet-stream");
		inputStreamEntity.setChunked(true); // Send in multiple parts if needed

		Map<String, String> map = new HashMap<String, String>();
		// 构造HttpClient的实例
		HttpClient httpClient = new DefaultHttpClient();
		// through the proxy that http.proxyHost/http.proxyPort name, like the app's other requests
		((DefaultHttpClient) httpClient).setRoutePlanner(new ProxySelectorRoutePlanner(httpClient.getConnectionManager().getSchemeRegistry(), null));
		// 请求上下文对象
		HttpContext localContext = new BasicHttpContext();
		HttpResponse response;
		// 创建POST方法的httpPost对象
		HttpPost httpPost = new HttpPost(url);
		try {
			// 设置POST方法请求参数
			httpPost.setEntity(inputStreamEntity);
			// 执行POST请求
			response = httpClient.execute(httpPost, localContext);
			// 获取POST请求的返回状态码
			int stateCode = response.getStatusLine().getStatusCode();
			StringBuffer sb = new StringBuffer();
			// 若状态码为200 ok
			if (stateCode == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream is = entity.getContent();
					// readLine drops line breaks, so a multi-line body comes back joined without
					// newlines; the reader uses the default charset.
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is));
					String line;
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
				}
			}
			// 抛弃httpPost方法
			httpPost.abort();
			// stateCode is stored as text, e.g. 200 becomes "200", which is what RegisterAsyncTask
			// compares against.
			map.put("stateCode", stateCode + "");
			map.put("result", sb.toString());

		} catch (IOException e) {
			e.printStackTrace();
		}

		return map;
	}

	/**
	 * URL-encodes the nickname as UTF-8, e.g. "a b" becomes "a+b". UTF-8 is always available, so
	 * the empty-string fallback is not reached in practice.
	 */
	private String all2utf(String nickname) {
		String s="";
		try {
			s = URLEncoder.encode(nickname, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}

	// 计数器处理
	class TimeCount extends CountDownTimer {
		/**
		 * Countdown that keeps the verification button locked until the interval ends.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// 然后显示提示文字
			btn_getverify.setText("获取验证码");
			// 可点击
			btn_getverify.setClickable(true);
			// 按钮可用
			btn_getverify.setEnabled(true);
			btn_getverify.setTextSize(13.0f);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 设置按钮不可按
			btn_getverify.setEnabled(false);
			// 按钮不可点击
			btn_getverify.setClickable(false);
			// 设置显示的提示文字
			btn_getverify.setText("再次获取验证码需" + millisUntilFinished / 1000
					+ "秒");
			btn_getverify.setTextSize(13.0f);
		}
	}

	/**
	 * Fetches a fresh uid at startup and stores it through magPrefs for the later upload,
	 * verification and register requests.
	 */
	class RequestUID extends AsyncTask<String, Void, String> {

		/**
		 * Used only in the constructor to decide whether the stored "user_id" entry must be
		 * removed.
		 */
		private String UID = "";

		private final Context context;
		/**
		 * This task's own dialog; it hides the activity's shared mProgressDialog inside this
		 * class.
		 */
		private final ProgressDialog mProgressDialog;

		public RequestUID(Context context) {
			this.context = context;
			UID = magPrefs.getPrefsUID();
			if (!TextUtils.isEmpty(UID)) {
				magPrefs.removeSharePreferences("user_id");
			}
			mProgressDialog = new ProgressDialog(context);
			// Cancelling hides the dialog, but the request continues and may still save a uid.
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});

			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage(getResources().getString(
					R.string.z_loading));
			mProgressDialog.show();
		}

		// 后台向服务器请求uid
		@Override
		protected String doInBackground(String... params) {
			Log.e("uid++++++++++++++++++request uid++++++++++++++++");
			// Unlike the other requests, no uid is passed, since this request is what obtains one.
			// A null uid in the parsed response is returned as null.
			String uid = "";
			String url = params[0];
			XmlObject xmlObject = null;
			XmlResponse mResponse = null;
			Log.e("uid++++++++++++++++++++start get uid");
			try {
				NetConnection conn = new NetConnection(getBaseContext());
				InputStream is = conn.requestGetInputStream(url);
				IXmlParser xmlParser = new ResponseTypeXmlParser();
				xmlObject = xmlParser.parse(is);
				mResponse = (XmlResponse) xmlObject;
				Log.e("+++++++++++uid = " + mResponse.getUid());
				uid = mResponse.getUid();
				return uid;
			} catch (ConnectionException e) {
				e.printStackTrace();
			} catch (ParserException e) {
				e.printStackTrace();
			}
			return null;
		}

		// 当上面方法执行结束后，把UID传到下面这个方法中
		@Override
		protected void onPostExecute(String result) {
			// If the activity is finishing, nothing is saved, the dialog is not dismissed and no
			// message is sent.
			android.os.Message msg = myHandler.obtainMessage();
			if (isFinishing()) {
				Log.w(this.getClass().getName()
						+ " is finishing.");
				return;
			}
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// A null or empty result sets arg2 to 4; otherwise the uid is saved and arg2 is 3.
			if (TextUtils.isEmpty(result)) {
				msg.arg2 = 4;
			} else {
				msg.arg2 = 3;
				magPrefs.savePrefsUID(result);
			}
			myHandler.sendMessage(msg);
		}
	}

}
