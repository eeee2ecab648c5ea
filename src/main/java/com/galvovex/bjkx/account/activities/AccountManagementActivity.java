/*
 * Runs a login screen that signs a user in either with a phone number and password or through QQ,
 * then stores the returned account and moves on. A phone login goes from the login button through
 * executLogin to LoginAsyncTask, which sends the request, parses the XML reply and saves a
 * UserInfo through AccountManager. A QQ login runs through the Tencent SDK callbacks, mHandler,
 * loadUID and RequestUID, and RequestUID's result reaches myHandler, which only then calls
 * executLogin with the QQ fields filled in. The fields login_type, picUrl, qquserName and
 * qq_number carry state between these steps, and onCreate must run initView before initData. The
 * screen also picks, crops and shows an avatar, and it starts the register, reset and binding
 * screens.
 */
package com.galvovex.bjkx.account.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.galvovex.bjkx.bast.utils.AsyncBitmapLoader;
import com.galvovex.bjkx.bast.utils.BaseUIListener;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.bast.utils.MagPrefs;
import com.galvovex.bjkx.bast.utils.ToastUtil;
import com.galvovex.bjkx.bast.utils.Util;
import com.galvovex.bjkx.bast.xmlparser.IXmlParser;
import com.galvovex.bjkx.bast.xmlparser.ParserException;
import com.galvovex.bjkx.bast.xmlparser.ResponseTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;
import com.galvovex.bjkx.bast.xmlparser.data.XmlResponse;
import com.galvovex.bjkx.weibo.AuthorizeActivity;
import com.galvovex.bjkx.weibo.WeiboManager;
import com.galvovex.bjkx.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * * 类说明 账号管理activity
 */
public class AccountManagementActivity extends BaseActivity {
    /**
     * Weibo session helper created in initData; BindingOnClickListener asks it whether an account
     * is bound and whether a session is valid.
     */
    private WeiboManager manager = null;
    /**
     * Request codes for startActivityForResult. CODE_REQ_AUTH has no case in onActivityResult, so
     * that result falls to default. CODE_REQ_REGESTER and CODE_REQ_RESET both refill the form
     * through resetData.
     */
    private final int CODE_REQ_AUTH = 100;
    private final int CODE_REQ_REGESTER = 4385;
    private final int CODE_REQ_RESET = 4386;
    private Button btn_header_left;
    private Button btn_login;
    private Button btn_register;
    private Button btn_forget;
    private Button btn_tokenLogin;
    private Button btn_QQlogin;
    private LinearLayout user_content;
    private TextView userNameTextView;
    private AccountManager mAccountManager;
    private EditText edt_account;
    private EditText edt_password;
    private RelativeLayout header;
    private AsyncBitmapLoader asyncBitmapLoader;
    /**
     * Holds the "action" intent extra. When it equals "finish", a successful login just closes
     * this screen instead of opening AccountMyVoiceActivity.
     */
    private String finish;
    private boolean isShowLogin = false;
    /**
     * Starts from the "is_auto_login" extra, which defaults to true, but initData forces it false
     * unless the auto-login box is checked.
     */
    private boolean isAutoLogin = false;
    /**
     * Set true by the token-login button and set false by executLogin before each LoginAsyncTask
     * starts.
     */
    private boolean isTokenLogin = false;
    private CheckBox checkbox_remember;
    private CheckBox checkbox_autologin;
    private LinearLayout ll_binding;
    /**
     * pref and magPrefs are two MagPrefs objects on this activity. pref backs the checkboxes and
     * LoginAsyncTask, and magPrefs backs RequestUID's UID handling.
     */
    private MagPrefs pref;
    private final int loginTimes = 0;
    private MagPrefs magPrefs;
    private CircleImageView circleImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_account);
        magPrefs = new MagPrefs(AccountManagementActivity.this);

        header = (RelativeLayout) this.findViewById(R.id.header);
        header.setBackgroundResource(R.drawable.bg_login); // bg_login is a drawable, not a colour

        TextView headerTitle = (TextView) this.findViewById(R.id.title_header_mid);
        // 字体
        Typeface fonts = Typeface.createFromAsset(getAssets(), "fonts/FZBIAOYSJW.TTF");
        headerTitle.setTypeface(fonts);
        headerTitle.setText("登录");

        // initView must run first, because initData sets text and checked state on views that only
        // initView looks up and would hit null fields otherwise.
        initView();
        initData();
        // Counts an analytics event each time the screen is created. LoginAsyncTask records the
        // same event id after a login that opens the next screen.
        MobclickAgent.onEvent(AccountManagementActivity.this, "UserNum");

    }
    
	 @Override
	 public void onResume() {
	 super.onResume();
	 // Paired with MobclickAgent.onPause below, so the analytics agent sees when this screen is in
	 // front.
	 MobclickAgent.onResume(this);
	 }
	
	 @Override
	 public void onPause() {
	 super.onPause();
	 MobclickAgent.onPause(this);
	 }
	 
   
    public void initData() {
    	// An empty login_type marks an ordinary account login. onClickLogin sets "qq", and
    	// LoginAsyncTask turns an empty value into "1" before saving.
    	login_type = "";
        asyncBitmapLoader = new AsyncBitmapLoader();

        // qq登录
        mAppid = "YOUR_QQ_APP_ID";
        // Both QQ SDK objects use the same app id. mQQAuth is static so that the static ready()
        // can read it, while mTencent only starts the login UI.
        mQQAuth = QQAuth.createInstance(mAppid, this);
        mTencent = Tencent.createInstance(mAppid, this);

        manager = new WeiboManager(this);
        mAccountManager = new AccountManager(this);

        pref = new MagPrefs(this);

        // The listeners were attached in initView, so these setChecked calls can fire them and
        // write the states back through pref, which is why pref is assigned just above. If
        // remember ends up unchecked while auto-login is still checked, its listener unchecks
        // auto-login and clears that preference.
        checkbox_remember.setChecked(pref.getSavePassword());
        checkbox_autologin.setChecked(pref.getAutoLogin());

        // Extras from the caller are "action", "is_show_user", and a name and password that
        // prefill the form.
        finish = getIntent().getStringExtra("action");

        isShowLogin = getIntent().getBooleanExtra("is_show_user", false);

        String username = getIntent().getStringExtra("user_name");
        String password = getIntent().getStringExtra("user_password");

        isAutoLogin = getIntent().getBooleanExtra("is_auto_login", true);
        // Example: if the extra is true but the box is unchecked, the result is false. If the
        // extra is missing and the box is checked, the result is the default true.
        isAutoLogin = checkbox_autologin.isChecked() ? isAutoLogin : false;

        info = mAccountManager.getUserInfo();

        // A stored user replaces both values when either extra is missing. So an intent that
        // carries only a name still shows the stored mobile number and password.
        if (info != null && (TextUtils.isEmpty(username) || TextUtils.isEmpty(password))) {
            username = info.getUser_mobile();
            password = info.getUser_password();
        }
        if (!TextUtils.isEmpty(username)) {
            edt_account.setText(username);
        }
        
        // The password goes back into the form only when "remember" is checked. The account is
        // shown either way.
        if (!TextUtils.isEmpty(password) && checkbox_remember.isChecked()) {
            edt_password.setText(password);

            // When the Weibo session of type 1 is still valid, WeiboManager saves a "webo_checked"
            // flag.
            if (manager.isWeiboSessionVaild(1)) {
                manager.saveBooleanValueToSharePreference("webo_checked", true);
            }
        }
        // Options for the universal image loader. The default avatar is shown while loading, for
        // an empty URL and on failure. Images are cached in memory and on disc, decoded as RGB_565
        // and faded in over 300 ms.
        mOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.myinfo_default_tx)
                .showImageForEmptyUri(R.drawable.myinfo_default_tx).showImageOnFail(R.drawable.myinfo_default_tx)
                .cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

        // Receives on the main thread the QQ profile that updateUserInfo posts with what 0. It
        // keeps the avatar URL and the nickname for executLogin, then calls loadUID, which leads
        // through RequestUID and myHandler to the login request.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    final JSONObject response = (JSONObject) msg.obj;
                    response.has("nickname");
                    try {
                        picUrl = response.getString("figureurl_qq_2");
                        qquserName = response.getString("nickname");
						try {
							// Encoded here because executLogin appends this value to the query
							// string unchanged.
							qquserName=URLEncoder.encode(qquserName, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Calls Util.getbitmap on a separate thread so the main thread does not wait
                    // for it. It runs only when the reply has a "figureurl" key, and its return
                    // value is discarded.
                    new Thread() {
                        public void run() {
                            JSONObject json = response;
                            if (json.has("figureurl")) {
                                try {
                                    Util.getbitmap(json.getString("figureurl_qq_2"));
                                } catch (JSONException e) {

                                }
                            }
                        }
                    }.start();
                    // 获取UID
                    try {
						loadUID();
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
            }
        };
        // Receives RequestUID's outcome in arg2. A value of 3 means a UID was saved, so the login
        // request is sent with the QQ fields now filled. A value of 4 means no UID came back, and
        // the user is told to leave the app and enter again. Other values are ignored.
        myHandler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.arg2 == 3){
					try {
						executLogin();
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}else if(msg.arg2 == 4){
					Toast.makeText(AccountManagementActivity.this ,"请退出客户端重新进入",Toast.LENGTH_SHORT).show();
				}
				
			};			
		};
    }
    

    /**
     * Looks up every view, applies the asset font, and wires all the click and check listeners
     * that the rest of the activity relies on.
     */
    private void initView() {
    	ImageView backAccoutImageView=(ImageView) findViewById(R.id.backAccoutImageView);
    	backAccoutImageView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
    		
    	});
        userNameTextView = (TextView) findViewById(R.id.userNameTextView);
        // 字体
        Typeface fonts = Typeface.createFromAsset(getAssets(), "fonts/FZBIAOYSJW.TTF");
        userNameTextView.setTypeface(fonts);
        user_content = (LinearLayout) findViewById(R.id.user_content);

        btn_header_left = (Button) findViewById(R.id.btn_header_left);
        btn_header_left.setVisibility(View.VISIBLE);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setTypeface(fonts);
        btn_register = (Button) findViewById(R.id.btn_register);
        btn_register.setTypeface(fonts);
        btn_forget = (Button) findViewById(R.id.btn_forget);
        btn_forget.setTypeface(fonts);
        btn_tokenLogin = (Button) findViewById(R.id.btn_tokenlogin);
        btn_tokenLogin.setTypeface(fonts);
        btn_QQlogin = (Button) findViewById(R.id.btn_QQlogin);
        btn_QQlogin.setTypeface(fonts);
        btn_QQlogin.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onClickLogin();		
			}
        });
        // setFlags replaces all of the paint's flags, which is why anti-aliasing is turned back on
        // right after.
        btn_QQlogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btn_QQlogin.getPaint().setAntiAlias(true);

        edt_account = (EditText) findViewById(R.id.edt_account);
        edt_account.setTypeface(fonts);
        edt_password = (EditText) findViewById(R.id.edt_password);
        edt_password.setTypeface(fonts);

        checkbox_remember = (CheckBox) findViewById(R.id.checkbox_remember);
        checkbox_autologin = (CheckBox) findViewById(R.id.checkbox_autologin);
        ll_binding = (LinearLayout) findViewById(R.id.ll_binding);

        btn_header_left.setOnClickListener(new HeaderLeftOnClickListener());
        btn_login.setOnClickListener(new LoginOnClickListener());
        btn_register.setOnClickListener(new RegisterOnClickListener());
        btn_forget.setOnClickListener(new ForgetOnClickListener());
        btn_tokenLogin.setOnClickListener(new TokenLoginOnClickListener());
        // Keeps the two boxes consistent. Unchecking "remember" also unchecks auto-login and
        // clears its preference, which keeps the rule that auto-login is never on while remember
        // is off.
        checkbox_remember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pref.setSavePassword(isChecked);
                if (isChecked) {
                    if (!checkbox_remember.isChecked()) {
                        checkbox_remember.setChecked(true);
                    }
                } else {
                    if (checkbox_autologin.isChecked()) {
                        checkbox_autologin.setChecked(false);
                        pref.setAutoLogin(false);
                    }
                }
            }
        });
        // Checking auto-login forces remember on and saves it, the other half of the same rule.
        // Unchecking auto-login leaves remember as it is.
        checkbox_autologin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pref.setAutoLogin(isChecked);

                if (isChecked) {
                    checkbox_remember.setChecked(true);
                    pref.setSavePassword(true);
                    if (!checkbox_autologin.isChecked()) {
                        checkbox_autologin.setChecked(true);
                    }
                }
            }
        });

        ll_binding.setOnClickListener(new BindingOnClickListener());
        circleImageView = (CircleImageView) findViewById(R.id.circleImageView);
        circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	//如果用户没有登录，则点击头像提示请先登录
                if (info == null) {
                    Toast.makeText(AccountManagementActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                } else {
                    ShowPickDialog();
                }
            }
        });
    }
    
    
    /**
     * Takes a View like a click handler does, and does the same as the QQ button.
     */
    public void authLogin(final View v){
    		onClickLogin();
    }
    
    /**
     * 获取登录用户信息
     */
    public void getUserInfo() {
        // Asks the QQ SDK for the simple profile and reports to BaseUIListener. The request and
        // the progress dialog start only when ready() passes; otherwise ready() shows its toast.
        mInfo = new com.tencent.connect.UserInfo(this, mQQAuth.getQQToken());
        if (ready(this)) {
            mInfo.getUserInfo(new BaseUIListener(this, "get_simple_userinfo"));
            Util.showProgressDialog(this, null, null);
        }
    }
    
    /**
     * 若未登录，登录并获取用户信息，若已登录，注销登录
     */
    private void onClickLogin() {
        // Without a valid session, the type becomes "qq" before the SDK login UI opens, so every
        // later step builds a QQ login. BaseUiListener.onComplete first reads the openid into
        // qq_number, then this doComplete override fetches the profile instead of running the base
        // doComplete.
        if (!mQQAuth.isSessionValid()) {
        	login_type = "qq";   
        	IUiListener listener = new BaseUiListener(){
        		@Override
        		  protected void doComplete(JSONObject values) {
        			updateUserInfo();
					}   		
        	};
            mTencent.login(this, "all", listener);
        } else {
            // With a valid session this logs out. updateUserInfo then requests a profile only if
            // mQQAuth still reports a valid session.
            mQQAuth.logout(this);
            updateUserInfo();
        }
    }
    
    /**
     * Hands a successful profile reply to mHandler as a Message with what 0, which continues the
     * QQ flow. Errors and cancels are ignored, so the flow stops there.
     */
    private void updateUserInfo() {
        if (mQQAuth != null && mQQAuth.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {               
                }
                @Override
                public void onComplete(final Object response) {
                    Message msg = new Message();
                    msg.obj = response;
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }
                @Override
                public void onCancel() {
                }
            };
            mInfo = new com.tencent.connect.UserInfo(this, mQQAuth.getQQToken());
            mInfo.getUserInfo(listener);
        } 
    }
    
    /**
     * Returns false quietly when mQQAuth is not yet set by initData. Otherwise it needs a valid
     * session and an openid, and shows a toast when either is missing.
     */
    public static boolean ready(Context context) {
        if (mQQAuth == null) {
            return false;
        }
        boolean ready = mQQAuth.isSessionValid() && mQQAuth.getQQToken().getOpenId() != null;
        if (!ready) {
            Toast.makeText(context, "login and get openId first, please!",
                    Toast.LENGTH_SHORT).show();
        }
        return ready;
    }  
    
    public void logout(View v){
    	if (mQQAuth.isSessionValid()){
    		   mQQAuth.logout(AccountManagementActivity.this);
    	}
    }

    /**
     * The album button starts a gallery pick with request 1, and the camera button starts an image
     * capture with request 2. onActivityResult sends both on to startPhotoZoom.
     */
    private void ShowPickDialog() {
        new AlertDialog.Builder(this).setTitle("设置头像").setNegativeButton("相册", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 1);
            }
        }).setPositiveButton("拍照", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                startActivityForResult(intent, 2);
            }
        }).show();
    }

    // 剪裁
    public void startPhotoZoom(Uri uri) {
        // Asks an activity that handles the camera crop action for a square 150 by 150 image. The
        // image comes back inline as the "data" extra under request 3, which onActivityResult
        // hands to setPicToView.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    /**
     * Shows the cropped bitmap from the "data" extra on circleImageView and saves nothing. If the
     * intent has no extras, the view is left unchanged.
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            Drawable drawable = new BitmapDrawable(photo);
            circleImageView.setImageDrawable(drawable); 
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            switch (requestCode) {
            case 1:
                startPhotoZoom(data.getData());
                break;
            case 2:
                // The camera result is written to a fixed file first so that the crop step can
                // read it by URI.
                saveToSdcard(data);
                File temp = new File("/sdcard/bast/userimage/touxiang.jpg"); // where saveToSdcard writes
                startPhotoZoom(Uri.fromFile(temp));
                break;
            case 3:
                if (data != null) {
                    setPicToView(data);
                }
                break;
            case CODE_REQ_REGESTER:
            case CODE_REQ_RESET:
                // the phone and password that register (from the dialog) and reset hand back
                resetData(data);
                break;
            case 111:
                UserInfo info = mAccountManager.getUserInfo();
                if (info != null) {

                    edt_password.setText(info.getUser_password());
                    edt_account.setText(info.getUser_mobile());

                    // The timestamp query makes each load use a new URL, so any cache keyed by URL
                    // sees a new address every time. A bitmap returned at once is set directly;
                    // otherwise the callback sets it.
                    Bitmap bitmap = asyncBitmapLoader.loadBitmap(circleImageView, info.getUserHeadImageUrl() + "?number="
                            + System.currentTimeMillis(), new AsyncBitmapLoader.ImageCallBack() {
                        @Override
                        public void imageLoad(ImageView imageView, Bitmap bitmap) {
                            circleImageView.setImageBitmap(bitmap);
                        }
                    });

                    if (bitmap != null) {
                        circleImageView.setImageBitmap(bitmap);
                    }

                    // Concatenating with "" turns a null name into the text "null".
                    userNameTextView.setText("" + info.getUser_name());

                }
                break;

            default:
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the camera's "data" bitmap as a JPEG at quality 100. Nothing is written when external
     * storage is not mounted.
     */
    public void saveToSdcard(Intent data) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            DateFormat formatter = new DateFormat();
            String fileName = formatter.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
            Toast.makeText(AccountManagementActivity.this, fileName, Toast.LENGTH_LONG).show();
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");

            FileOutputStream outStream = null;
            File path = new File("/sdcard/bast/userimage");
            path.mkdirs();
            // The timestamped name is only shown in the toast. It is replaced here by a fixed
            // name, so each photo overwrites the previous one.
            fileName = "/sdcard/bast/userimage/touxiang" + ".jpg";
            File files = new File(fileName);
            try {
                outStream = new FileOutputStream(fileName);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the stream even when writing fails partway.
                if (outStream != null) {
                    try {
                        outStream.flush();
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Returns true at once when the argument is "qq" in any case, and skips the form. Otherwise
     * the account must be 3 to 15 characters and the password 6 to 12, checked in that order so
     * that only the first problem is shown. For example, an 11-character number with a 4-character
     * password gets the password tip.
     */
    private boolean checkInput(String qq) {
    	boolean flag =false;
    	
    	if (qq.equalsIgnoreCase("qq")){
    		flag = true;
    	}else{
            String username = edt_account.getText().toString();
            String password = edt_password.getText().toString();
            String tips = "";
            if (TextUtils.isEmpty(username)) {
                tips = "请输入手机号！";
                flag = false;
            } else if (username.length() > 15 || username.length() < 3) {
                tips = "用户名为3-15汉字数字或字母！";
                flag = false;
            }else{
                if (TextUtils.isEmpty(password)) {
                    tips = "请输入密码！";
                    flag = false;
                } else if (password.length() > 12 || password.length() < 6) {
                    tips = "密码为6位数字！";
                    flag = false;
                }else{
                	flag = true;
                }
            }
            if (!flag) {
                ToastUtil.ToastShort(this, tips);
            }        	
    	}

        return flag;
    }
    
    /**
     * Builds the login GET URL from the app version, the device id, the form fields and the QQ
     * fields, then starts LoginAsyncTask with it. qquserName was already URL-encoded by mHandler;
     * the other values go in as they are. Throws when the named package is not installed, and
     * opens only the error dialog when there is no network.
     */
    private void executLogin() throws PackageManager.NameNotFoundException {
    	// 获取版本号
		String ver = getPackageManager().getPackageInfo("com.galvovex.bjkx", 0).versionName;			
	 	// The device id is read before the network check, so it is fetched even when no request
	 	// follows.
	 	TelephonyManager tm = (TelephonyManager) getSystemService(AccountManagementActivity.this.TELEPHONY_SERVICE);
	 	String did = tm.getDeviceId();
    	 if (Common.checkNetWorkState(AccountManagementActivity.this)) {
                StringBuilder sb = new StringBuilder();
                
            	sb.append("http://login-server.example/account/account");
            	sb.append("/login.do");
            	sb.append("?ver=").append(ver);
            	sb.append("&did=").append(did);
            	String mbe = "";
            	String password="";
                if (edt_account != null && edt_account.getText() != null) {// 手机号
                	mbe = edt_account.getText().toString();
                }
                
                if (edt_password != null && edt_password.getText() != null) {// 密码
                	password = edt_password.getText().toString(); 
                }  
                
                // The URL takes whatever the QQ steps stored. For a QQ login this must run after
                // mHandler and RequestUID, which myHandler ensures by calling it only on arg2 3.
                // For a phone login these hold empty strings unless an earlier QQ attempt left
                // values.
                String login_type_str = login_type;
                String picUrl_str = picUrl;
                String qquserName_str = qquserName;
                String qq_number_str = qq_number;
            	sb.append("&mbe=").append(mbe);
            	sb.append("&pw=").append(password);

            	sb.append("&login_type=").append(login_type_str);
            	sb.append("&picUrl=").append(picUrl_str);
            	sb.append("&userName=").append(qquserName_str);
            	sb.append("&qq_number=").append(qq_number_str);
                
                // Marks this as a form or QQ login, unlike the token button, which sets it true.
                isTokenLogin = false;
                  // 执行异步操作
               new LoginAsyncTask(this).execute(sb.toString());

            }else{
            openNetErrDialog();
        }
    	
    }

    /**
     * Fills each field only when the returned extra is non-empty, so a screen that returns just a
     * name keeps the password already typed.
     */
    private void resetData(final Intent data) {
        String username = data.getStringExtra("user_name");
        String password = data.getStringExtra("user_password");

        if (!TextUtils.isEmpty(username)) {
            edt_account.setText(username);
        }
        if (!TextUtils.isEmpty(password)) {
            edt_password.setText(password);
        }
    }

    private class LoginOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            // Uses checkEdit, which only rejects empty text or the text "null", before sending the
            // login.
            if (!checkEdit(edt_account)) {// 用户名
                Toast.makeText(AccountManagementActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
            } else if (!checkEdit(edt_password)) {// 密码
                Toast.makeText(AccountManagementActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
            } else {
                try {
    				// NameNotFoundException comes from the version lookup in executLogin. It is
    				// only logged, so the tap then shows nothing.
    				executLogin();
    			} catch (PackageManager.NameNotFoundException e) {
    				e.printStackTrace();
    			}	
            }
        }
    }

    

    /**
     * Returns false for a missing view, empty text, or the word "null" in any case. For example,
     * "NULL" is rejected while a single space passes.
     */
    public boolean checkEdit(EditText editText) {
        if (editText != null && editText.getText() != null) {
            String tempText = editText.getText().toString();
            if (tempText == null || "".equals(tempText) || "null".equalsIgnoreCase(tempText)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 类说明 令牌登录
     */
    private class TokenLoginOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
        	
        	// Sends only type=0 with no account fields, and LoginAsyncTask adds the stored UID. On
        	// success, the saved UserInfo still takes the mobile number and password from the form
        	// fields as they stand.
        	if (Common.checkNetWorkState(AccountManagementActivity.this)){
                StringBuilder sb = new StringBuilder();
            	sb.append("http://login-server.example/account/account");
            	sb.append("/login.do");
            	sb.append("?type=").append("0");
                isTokenLogin = true;
                  // 执行异步操作
    			 new LoginAsyncTask(AccountManagementActivity.this).execute(sb.toString());	 
        	}else{
        		openNetErrDialog();
        	}
     
        }
    }

    /**
     * 类说明 跳转注册页面
     */
    private class RegisterOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            // Uses request 111, not CODE_REQ_REGESTER, so on return the stored user is reloaded
            // into the form and avatar instead of reading extras.
            Intent intent = new Intent(AccountManagementActivity.this, AccountRegisterActivity.class);
            startActivityForResult(intent, 111);
        }
    }

    /**
     * 类说明 返回页面
     */
    private class HeaderLeftOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            finish();
        }
    }

    private class ForgetOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            // The reset screen's result extras go through resetData to refill the form.
            Intent intent = new Intent(AccountManagementActivity.this, AccountResetPasswordActivity.class);
            startActivityForResult(intent, CODE_REQ_RESET);
        }
    }

    private class BindingOnClickListener implements View.OnClickListener {

        public void onClick(final View v) {
            // With a bound account, the unbinding dialog opens. Otherwise an authorise screen of
            // type 1 opens only when the session is invalid and the network is up. With a valid,
            // unbound session the tap does nothing.
            if (manager.isBound()) {
                openUnbindingDialog();
            } else {
                // 验证当前session是否可用，供快速登录
                if (!manager.isWeiboSessionVaild(1)) {
                    if (Common.checkNetWorkState(AccountManagementActivity.this)) {
                        Intent intent = new Intent();
                        intent.setClass(AccountManagementActivity.this, AuthorizeActivity.class);
                        intent.putExtra("type", 1);
                        startActivityForResult(intent, CODE_REQ_AUTH);
                    } else {

                        openNetErrDialog();
                    }
                }
            }
        }
    }

    /**
     * Shown for response codes 3 and 601000006. The negative button carries the confirm label and
     * the positive button carries cancel. Confirming opens registration with CODE_REQ_REGESTER,
     * whose result refills the form through resetData.
     */
    public void openRegisterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AccountManagementActivity.this);
        builder.setTitle("提示").setMessage("该号码尚未注册，马上注册？").setNegativeButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(AccountManagementActivity.this, AccountRegisterActivity.class);
                startActivityForResult(intent, CODE_REQ_REGESTER);

            }
        }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same layout as the register dialog but opens the reset screen. Its result comes back under
     * CODE_REQ_REGESTER, which onActivityResult also handles with resetData.
     */
    public void openResetPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AccountManagementActivity.this);
        builder.setTitle("提示").setMessage("密码错误次数过多，马上找回密码？").setNegativeButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(AccountManagementActivity.this, AccountResetPasswordActivity.class);
                startActivityForResult(intent, CODE_REQ_REGESTER);

            }
        }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sends a login URL, parses the XML reply into an XmlResponse and acts on its response code.
     * The constructor must run on the main thread because it shows the shared mProgressDialog,
     * which onPostExecute also checks to tell whether the user cancelled.
     */
    class LoginAsyncTask extends AsyncTask<String, XmlResponse, XmlResponse> {

        public LoginAsyncTask(Context context) {
            mProgressDialog = new ProgressDialog(context);
            // The dialog is cancelable, and cancelling it does not stop the request. onPostExecute
            // then sees the dialog no longer showing and drops the result.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                }
            });
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage("正在登录，请稍后...");
            mProgressDialog.show();
        }

        @Override
        protected XmlResponse doInBackground(String... params) {
        	StringBuilder sb = new StringBuilder(params[0]);
        	// 日志中只记录不含参数（含密码）的地址
        	String logUrl = sb.indexOf("?") >= 0 ? sb.substring(0, sb.indexOf("?")) : sb.toString();

            // The UID saved in prefs is passed along with each login request.
            String user_id = pref.getPrefsUID();

            NetConnection conn = new NetConnection(AccountManagementActivity.this);

            XmlResponse response;
            try {
            	System.out.println("sb :"+logUrl);
                InputStream is = conn.requestGetInputStream(sb.toString(), user_id);
                is = Common.printInputStream(is);
                IXmlParser xmlParser = new ResponseTypeXmlParser();
                response = (XmlResponse) xmlParser.parse(is);

            } catch (ConnectionException e) {
                e.printStackTrace();
                Log.w("NetworkConnectionException occurs when execute load online news MsgType = " + e.getMsgType() + ", url = "
                        + logUrl);
                return null;
            } catch (ParserException e) {
                e.printStackTrace();
                Log.w("ParserException occurs when execute the download xml task!,  url = " + logUrl);
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("Exception occurs when execute the download xml task!,  url = " + logUrl);
                return null;
            }

            return response;
        }

        @Override
        protected void onPostExecute(XmlResponse response) {
        	
            // A dialog that is no longer showing means the user cancelled, so the result is
            // ignored.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            } else {
                return;
            }
            // Code 0 is success. Otherwise code 201 shows the wrong number or password toast, 3 or
            // 601000006 offers registration, and any other code gets its text from
            // AccountManager.showLoginTips.
            if (response != null && response.getResponse_code() == 0) {
                // A show_info of "1" records a first-launch or registration statistic with
                // qq_number, which is empty unless a QQ login set it.
                if ("1".equals(response.getShow_info())) {
                    UserStatistic us = new UserStatistic(AccountManagementActivity.this);
                    us.firstLaunchOrRegisterSuccess(qq_number);
                }

                String uid = response.getUid();
                String password = edt_password.getText().toString();
                String username = edt_account.getText().toString();
                // The account is built from the reply plus the form's mobile number and password.
                // The login type defaults to "1" when none was set.
                UserInfo info = new UserInfo();
                info.setUser_id(response.getUid());
                info.setUc_id(response.getUcId());
                info.setUser_name(response.getUserName());
                info.setUser_mobile(username);
                info.setUser_province(response.getUserProvince());
                info.setTone_open(response.getToneOpen());
                info.setMember_level(response.getMemberLevel());
                info.setUser_password(password);
                info.setUserHeadImageUrl(response.getImgpath());
                if (login_type==null||"".equals(login_type)||"null".equalsIgnoreCase(login_type)){
                	login_type = "1";
                }
                info.setLogintype(login_type);
                info.setQqnumber(qq_number);
                // The user record, mobile number, online flag and UID are all written before the
                // screen closes or the next one starts.
                mAccountManager.addUser(info);
                pref.savePrefsMobileNum(username);
                AccountManager.setOnline(true);

                // 保存UID

                if (!TextUtils.isEmpty(uid)) {
                    pref.savePrefsUID(uid);    
                }

                // The action "finish" returns to the caller. Otherwise AccountMyVoiceActivity
                // opens with the login type and name, and this screen closes in both cases.
                if (finish != null && finish.equals("finish")) {
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(AccountManagementActivity.this, AccountMyVoiceActivity.class);
                    intent.putExtra("login_type", login_type);
                    intent.putExtra("username", username);
                    startActivity(intent); // started once, not for a result, so "my voice" opens once
                    MobclickAgent.onEvent(AccountManagementActivity.this, "UserNum");
                    finish();
                }

            } else if (response != null && 201 == response.getResponse_code()) {
            	Toast.makeText(AccountManagementActivity.this, "手机号或密码错误！", Toast.LENGTH_SHORT).show();
            } else if (response != null && (3 == response.getResponse_code() || 601000006 == response.getResponse_code())) {
                openRegisterDialog();
            }  else if (response != null) {            	
				Toast.makeText(AccountManagementActivity.this, AccountManager.showLoginTips(response.getResponse_code()),
						Toast.LENGTH_SHORT).show();
			}

        }
    }

    /**
     * Requests a fresh UID from gid.do through RequestUID, but only with a working network and
     * when Common.isCMMMDefaultAPNAvailable is false. Otherwise it shows a toast and the QQ flow
     * stops before login.
     */
    public void loadUID() {
        String url;
        if (Common.checkNetWorkState(this) && !Common.isCMMMDefaultAPNAvailable(this)) {
            StringBuilder sb = new StringBuilder();
            sb.append("http://login-server.example/account/account");
            sb.append("/gid.do");
            url = sb.toString();
            RequestUID request = new RequestUID(this);
            request.execute(url);
        } else {
            Toast.makeText(AccountManagementActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
        }
    }
    
	/**
	 * Static so that ready() can read them. Every instance of this activity shares them, and each
	 * initData sets them again.
	 */
	public static String mAppid;
	public static QQAuth mQQAuth;
	private Tencent mTencent;
	private com.tencent.connect.UserInfo mInfo;
	/**
	 * These four strings carry QQ results between callbacks until executLogin copies them into the
	 * login URL. They start empty, so a phone login sends empty QQ parameters.
	 */
	private String login_type = "";
	private String picUrl = "";
	private String qquserName="";
	private String qq_number="";
	

    /**
     * Login callback for the QQ SDK. onComplete reads "openid" into qq_number before calling
     * doComplete. Error and cancel close Util's dialog and set login_type to "1", the value
     * LoginAsyncTask uses for ordinary logins.
     */
    private class BaseUiListener implements IUiListener {
		public void onComplete(Object response) {
			try{
				qq_number = ((JSONObject) response).getString("openid");
			}catch(JSONException e){
				e.printStackTrace();
			}
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {
			
			try{
				qq_number = values.getString("openid");
			}catch(JSONException e){
				e.printStackTrace();
			}
		     System.out.println(values.toString());
		}

		public void onError(UiError e) {
			Util.dismissDialog();
			login_type = "1";
		}

		public void onCancel() {
			Util.dismissDialog();
			login_type = "1";
		}
	}
	
	
	 protected DisplayImageOptions mOptions;
	 protected ImageLoader mImageLoader = ImageLoader.getInstance();
	 /**
	  * mHandler handles the QQ profile and myHandler handles the RequestUID outcome. Both are
	  * created in initData on the main thread, so their messages run there.
	  */
	 Handler mHandler;
	 /**
	  * The stored user, read once in initData. Case 111 in onActivityResult uses a local of the
	  * same name and does not update this field.
	  */
	 UserInfo info;
	 
	 Handler myHandler;
	 /**
	  * Shared by LoginAsyncTask; RequestUID keeps its own dialog under the same name.
	  */
	 private ProgressDialog mProgressDialog;
     /**
      * Fetches a new UID and reports it through myHandler. The constructor removes a stored
      * "user_id" before the request, so a failed fetch leaves no UID saved, and it shows its own
      * cancelable progress dialog.
      */
     class RequestUID extends AsyncTask<String, Void, String> {

            private String UID = "";
            private final Context context;
            private final ProgressDialog mProgressDialog;

            public RequestUID(Context context) {
                this.context = context;
                UID = magPrefs.getPrefsUID();
                if (!TextUtils.isEmpty(UID)) {
                    magPrefs.removeSharePreferences("user_id");
                }
                mProgressDialog = new ProgressDialog(context);
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling only dismisses the dialog. The request keeps running, and
                        // onPostExecute still reports to myHandler.
                        dialog.dismiss();
                    }
                });
                mProgressDialog.setCancelable(true);
                mProgressDialog.setMessage(getResources().getString(R.string.z_loading));
                mProgressDialog.show();
            }

            @Override
            protected String doInBackground(final String... params) {
            	Log.e("uid++++++++++++++++++request uid++++++++++++++++");
                String url = params[0];
            	
                Log.e("uid++++++++++++++++++++start get uid");
                try {
                    NetConnection conn = new NetConnection(AccountManagementActivity.this.getBaseContext());
                    InputStream is = conn.requestGetInputStream(url);

                    IXmlParser xmlParser = new ResponseTypeXmlParser();
                    XmlObject xmlObject = xmlParser.parse(is);
                    XmlResponse mResponse = (XmlResponse) xmlObject;
                    Log.e("+++++++++++uid = "+mResponse.getUid());
                    String uid = mResponse.getUid();

                    return uid;
                } catch (ConnectionException e) {
                    e.printStackTrace();
                } catch (ParserException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
               Message message = myHandler.obtainMessage();
                // When the activity is finishing, no message is sent and the dialog is left as it
                // is, so no login starts after the screen closes.
                if (AccountManagementActivity.this.isFinishing()) {
                    Log.w(getClass().getName() + " is finishing.");
                } else {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    if (TextUtils.isEmpty(result)) {
                    	message.arg2 = 4;

                    } else {
                    	message.arg2 = 3;
                        // Saved through magPrefs before the message is sent, so the UID is stored
                        // by the time myHandler calls executLogin.
                        magPrefs.savePrefsUID(result);
                    }
                    myHandler.sendMessage(message);
                }
            }
        }


}
