/*
 * Runs the personal-center screen of a signed-in user: it shows the user's avatar and nickname, a
 * pull-to-refresh list of the user's comments and a second list of saved items, and two tab labels
 * switch between the lists. Both lists arrive as XML through AsyncTasks. Their onPostExecute fills
 * listMyVoice or listMyCollections, then posts a Message to the handler built in initData, which
 * reads arg1 to attach adapters or empty views and arg2 to report an avatar upload. An avatar
 * change goes gallery or camera, then a crop activity, a fixed JPEG file on external storage, and
 * finally a chunked HTTP POST on a plain thread; a nickname change goes through its own AsyncTask.
 * The screen also keeps QQ SDK sign-in, remember and auto-login check boxes, and register, reset
 * and binding buttons, and initView must run before initData because initData uses the views it
 * looks up.
 */
package com.galvovex.bjkx.account.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.activities.FocusNewsReaderActivity;
import com.galvovex.bjkx.bast.activities.MyCollectionOnlineNewsReaderActivity;
import com.galvovex.bjkx.bast.adapter.MyCollectionListAdapter;
import com.galvovex.bjkx.bast.core.UserStatistic;
import com.galvovex.bjkx.bast.entity.MyCollection;
import com.galvovex.bjkx.bast.entity.MyVoice;
import com.galvovex.bjkx.bast.entity.UserInfo;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.net.ConnectionException;
import com.galvovex.bjkx.bast.net.NetConnection;
import com.galvovex.bjkx.bast.utils.AccountManager;
import com.galvovex.bjkx.bast.utils.AsyncBitmapLoader;
import com.galvovex.bjkx.bast.utils.AsyncBitmapLoader.ImageCallBack;
import com.galvovex.bjkx.bast.utils.BaseUIListener;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.bast.utils.MagPrefs;
import com.galvovex.bjkx.bast.utils.ToastUtil;
import com.galvovex.bjkx.bast.utils.Util;
import com.galvovex.bjkx.bast.xmlparser.IXmlParser;
import com.galvovex.bjkx.bast.xmlparser.PageTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.ParserException;
import com.galvovex.bjkx.bast.xmlparser.ResponseTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;
import com.galvovex.bjkx.bast.xmlparser.data.XmlResponse;
import com.galvovex.bjkx.bast.xmlparser.data.XmlBlock;
import com.galvovex.bjkx.bast.xmlparser.data.XmlItem;
import com.galvovex.bjkx.bast.xmlparser.data.XmlPage;
import com.galvovex.bjkx.weibo.AuthorizeActivity;
import com.galvovex.bjkx.weibo.WeiboManager;
import com.galvovex.bjkx.widget.CircleImageView;
import com.galvovex.bjkx.widget.viewflow.PullToRefreshBase;
import com.galvovex.bjkx.widget.viewflow.PullToRefreshBase.OnRefreshListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
import org.json.JSONException;
import org.json.JSONObject;

public class AccountMyVoiceActivity extends BaseActivity {

	/**
	 * Static so that the static ready() can test the session; it is assigned in initData, and
	 * until then ready() returns false.
	 */
	public static QQAuth mQQAuth;
	public static String mAppid;
	private Tencent mTencent;
	private com.tencent.connect.UserInfo mInfo;

	/**
	 * Request codes for startActivityForResult. onActivityResult has no case for any of these
	 * three, so their results fall to its default branch and are ignored.
	 */
	private final int CODE_REQ_AUTH = 100;
	private final int CODE_REQ_REGESTER = 4385;
	private final int CODE_REQ_RESET = 4386;

	private MagPrefs magPrefs;

	private Button btn_header_left;
	private Button btn_login;
	private Button btn_QQlogin;
	private Button btn_register;
	private Button btn_forget;
	private Button btn_tokenLogin;
	private EditText edt_account;
	private EditText edt_password;
	private CheckBox checkbox_remember;
	private CheckBox checkbox_autologin;
	private LinearLayout ll_binding;
	private WeiboManager manager = null;
	private MagPrefs pref;
	private UserInfo info;

	private AccountManager mAccountManager;
	private Context context;

	/**
	 * isAutoLogin ends up true only when the intent asks for it (or omits it) and the auto-login
	 * box is checked.
	 */
	private boolean isShowLogin = false;
	private boolean isAutoLogin = false;
	private boolean isTokenLogin = false;
	private final int loginTimes = 0;
	/**
	 * Each of the three AsyncTask constructors overwrites this with a new dialog, so onDestroy can
	 * dismiss only the most recently started one.
	 */
	private ProgressDialog mProgressDialog;

	private AsyncBitmapLoader asyncBitmapLoader;
	protected DisplayImageOptions mOptions;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	/**
	 * Sent in Message.arg1. They are kept apart from the small values 0, 1 and 2 that the
	 * comment-list messages use in the same field.
	 */
	private static final int MSG_COLLECTION_DATA = 0x00ff1000;
	private static final int MSG_COLLECTION_NO_DATA = 0x00ff1001;
	private static final int MSG_UPDATA_MYCOLLETION_LIST = 0x00ff3000;
	private LinearLayout user_content;
	private TextView lv_empty;

	private PullToRefreshBase<?> pullToRefresh;
	private ListView lv_myVoice;
	/**
	 * RESULT_CODE_NEWS and RESULT_CODE_FOCUS are request codes for the two readers, and
	 * RESULT_COMMENT_NEWS is the request code for a comment click. RESULT_CODE_FOCUS and
	 * RESULT_COMMENT_FOCUS are also compared against the resultCode a reader returns.
	 */
	private static final int RESULT_CODE_NEWS = 0x00ff1007;
	private static final int RESULT_CODE_FOCUS = 0x00ff1006;
	private static final int RESULT_COMMENT_FOCUS = 0x00ff1010;
	private static final int RESULT_COMMENT_NEWS = 0x00ff1009;
	private ListView lv_myCollection;
	private TextView mCollection;
	private TextView mComment;
	private LinearLayout user_content_pl_2;
	/**
	 * Stays null until the first LoadVoiceList finishes, then each finished load replaces it. The
	 * comment tab reads null as "fetch", and MyAdapter reads the field live.
	 */
	private List<MyVoice> listMyVoice;
	/**
	 * Built in initData on the main thread, so background threads and tasks can post to it and the
	 * UI work runs on the main thread.
	 */
	private Handler handler;
	private MyAdapter adapter;
	/**
	 * Stays null until GetMyCollectionsTask first finishes. The collection tab fetches only while
	 * it is null and otherwise reuses the cached list.
	 */
	private List<MyCollection> listMyCollections;
	private LinearLayout user_content_pl;
	private TextView userNameTextView;
	private LinearLayout updateUsernameLayout;
	private Button updateUsernameButton;
	private EditText updateUsernameEditView;
	/**
	 * Holds the last nickname submitted, because UpdateNameAsyncTask's onPostExecute reads it back
	 * when the server reports success.
	 */
	private String nickName;
	private RelativeLayout header;
	private CircleImageView circleImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.myvoice);
		context = this;
		mAccountManager = new AccountManager(this);
		magPrefs = new MagPrefs(this);
		info = mAccountManager.getUserInfo();
		
		header = (RelativeLayout) findViewById(R.id.header);

		// The header background and title are set before initView so that the header is styled
		// even if a later step throws.
		header.setBackgroundResource(R.drawable.bg_login); // bg_login is a drawable, not a colour
		//登录
		TextView headerTitle = (TextView) findViewById(R.id.title_header_mid);
		Typeface fonts = Typeface.createFromAsset(getAssets(), "fonts/FZBIAOYSJW.TTF");
		headerTitle.setTypeface(fonts);
		headerTitle.setText("登录");
		// initView must come first. initData sets adapters and listeners on lv_myVoice,
		// lv_myCollection, pullToRefresh and the check boxes, and those fields stay null until
		// initView assigns them.
		initView();
		initData();// 初始化评论数据
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 友盟统计
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// 友盟统计
	}

	public void initData() {
		// Reads two separate fields of each message. arg1 picks a list update: one of the
		// collection constants, or 0 when comments are present, 1 when there are none, and 2 to
		// refresh the existing adapter. arg2 reports an avatar upload: 400 for failure, or 500 for
		// success with the server's XML in obj. A field the sender leaves unset reads 0, so arg2 0
		// shows no toast.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				int i = msg.arg1;
				// The data case builds a fresh adapter over the current listMyCollections. The
				// update case below does the same but leaves the empty view as it is.
				if (i == MSG_COLLECTION_DATA) {
					MyCollectionListAdapter collect_adapter = new MyCollectionListAdapter(
							listMyCollections, context);
					lv_myCollection.setAdapter(collect_adapter);
					lv_myCollection.setEmptyView(user_content_pl_2);
					collect_adapter.notifyDataSetChanged();
				}
				if (i == MSG_COLLECTION_NO_DATA) {
					lv_myCollection.setAdapter(null);
					lv_myCollection.setEmptyView(user_content_pl_2);
					lv_empty.setText(R.string.tag_no_collections);
				}
				if (i == MSG_UPDATA_MYCOLLETION_LIST) {
					MyCollectionListAdapter collect_adapter = new MyCollectionListAdapter(
							listMyCollections, context);
					lv_myCollection.setAdapter(collect_adapter);
					collect_adapter.notifyDataSetChanged();
				}

				// arg1 is also 0 in messages that set only arg2, such as the avatar upload result,
				// so those rebuild the comment adapter as well.
				if (i == 0) {
					MyAdapter voiceAdapter = new MyAdapter();
					lv_myVoice.setAdapter(voiceAdapter);
					lv_myVoice.setEmptyView(user_content_pl_2);
					voiceAdapter.notifyDataSetChanged();
				} else if (i == 1) {
					lv_myVoice.setAdapter(null);
					lv_myVoice.setEmptyView(user_content_pl_2);
					lv_empty.setText(R.string.tag_no_comments);
				}
				if (i == 2) {
					adapter.notifyDataSetChanged();
				}

				int j = msg.arg2;
				if (j == 400) { // 未返回任何数据，刷新失败
					Toast.makeText(AccountMyVoiceActivity.this, "头像更新失败",
							Toast.LENGTH_SHORT).show();
				} else if (j == 500) {
					Toast.makeText(AccountMyVoiceActivity.this, "头像更新成功",
							Toast.LENGTH_SHORT).show();
					// obj carries the raw upload response. It is parsed as an XmlResponse only to
					// read imgpath; a null obj or a parse failure leaves xmlResponse null, and
					// then nothing more happens after the toast.
					String result = (String) msg.obj;
					InputStream in_nocode = null;
					if (result != null) {
						// getBytes() uses the platform default charset to turn the text back into
						// bytes for the parser.
						in_nocode = new ByteArrayInputStream(result.getBytes());
					}
					IXmlParser xmlParser = new ResponseTypeXmlParser();
					XmlResponse xmlResponse = null;
					if (in_nocode != null) {
						try {
							xmlResponse = (XmlResponse) xmlParser
									.parse(in_nocode);
						} catch (ParserException e1) {
							e1.printStackTrace();
						}
					}
					if (xmlResponse != null) {
						String newPicUrl = xmlResponse.getImgpath();
						if (newPicUrl != null) {
							// 将头像刷新了才行
							if (!"qq".equalsIgnoreCase(info.getLogintype())) {
								newPicUrl = newPicUrl + "?number="
										+ System.currentTimeMillis();
							}

							// The new picture is loaded only when the stored user already has an
							// avatar URL. The stored UserInfo itself is not given the new path
							// here.
							if (info.getUserHeadImageUrl() != null) {
								// loadBitmap can return a bitmap at once, or null with the
								// callback setting the image later; both paths below set
								// circleImageView.
								Bitmap bitmap = asyncBitmapLoader.loadBitmap(
										circleImageView, newPicUrl,
										new ImageCallBack() {

											@Override
											public void imageLoad(
													ImageView imageView,
													Bitmap bitmap) {
												circleImageView
														.setImageBitmap(bitmap);
											}
										});

								if (bitmap != null) {
									circleImageView.setImageBitmap(bitmap);
								}
							}
						}
					}
				}
			}
		};

		// The adapter is attached before any data exists, so the list shows the empty view until
		// LoadVoiceList posts arg1 0.
		adapter = new MyAdapter();
		lv_myVoice.setAdapter(adapter);
		lv_myVoice.setEmptyView(user_content_pl_2);
		lv_myVoice.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				List<String> list = new ArrayList<String>();
				// position indexes listMyVoice directly, and a null or empty list makes the click
				// do nothing.
				if (listMyVoice != null && listMyVoice.size() > 0) {
					System.out.println(position);
					MyVoice voice = listMyVoice.get(position);
					UserStatistic us = new UserStatistic(context);
					// Records the click as a category "68" news event. The title passes through
					// Util.all2utf, and the last argument is "1" as in every clickNews call here.
					us.clickNews("68", voice.getId() + "",
							Util.all2utf(voice.getName()), "1");
					Intent intent = new Intent();
					intent.setClass(AccountMyVoiceActivity.this,
							FocusNewsReaderActivity.class);
					intent.putExtra("myvoice", "myvoice");
					intent.putExtra("mPoetyId", voice.getId());
					intent.putExtra("doggerelDetailUrl",
							voice.getDoggerelDetailUrl());
					intent.putExtra("webUrl", voice.getNewsUrl());
					intent.putExtra("title", voice.getName());

					// 热点聚焦
					intent.putExtra("category", "热点聚焦");
					intent.putExtra("commentCount",
							voice.getNunbuer() + "");
					intent.putExtra("from", "comment");
					// The reader's resultCode for this request decides in onActivityResult whether
					// comments and collections reload.
					startActivityForResult(intent, RESULT_COMMENT_NEWS);
				}
			}
		});
		lv_myCollection.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 这块显示收藏的详情 需要区分热点聚焦和资讯
				if (listMyCollections != null
						&& listMyCollections.get(position).getCategoryId() == 68) {
					MyCollection myCollection = listMyCollections.get(position);

					UserStatistic us = new UserStatistic(context);
					us.clickNews(myCollection.getCategoryId() + "",
							myCollection.getNewsId() + "",
							Util.all2utf(myCollection.getTitle()), "1");

					Bundle data = new Bundle();
					data.putParcelable("myCollection", myCollection);
					
					Intent intent = new Intent();
					intent.setClass(context, FocusNewsReaderActivity.class);
					intent.putExtras(data);
					intent.putExtra("myvoice", "myvoice");

					intent.putExtra("mPoetyId", myCollection.getNewsId() + "");
					intent.putExtra("doggerelDetailUrl",
							myCollection.getDoggerelDetailUrl());
					intent.putExtra("webUrl", myCollection.getHref());
					intent.putExtra("title", myCollection.getTitle());
					// 热点聚焦
					intent.putExtra("category", "热点聚焦");
					intent.putExtra("commentCount", myCollection.getCnum());
					startActivityForResult(intent, RESULT_CODE_FOCUS);
				} else if (listMyCollections != null) {
					MyCollection myCollection = listMyCollections.get(position);

					UserStatistic us = new UserStatistic(context);
					us.clickNews(myCollection.getCategoryId() + "", myCollection.getNewsId() + "", Util.all2utf(myCollection.getTitle()), "1");

					Bundle data = new Bundle();
					data.putParcelable("data", myCollection);
					Intent intent = new Intent();
					intent.setClass(context, MyCollectionOnlineNewsReaderActivity.class);
					intent.putExtras(data);
					startActivityForResult(intent, RESULT_CODE_NEWS);
				}
			}
		});
		// onRefresh starts a new LoadVoiceList and ends the pull gesture straight away instead of
		// waiting for the task; the task's progress dialog shows the wait.
		pullToRefresh.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadVoiceData();
				pullToRefresh.onRefreshComplete();
			}
		});
		adapter.notifyDataSetChanged();
		pullToRefresh.onRefreshComplete();

		// An empty login_type becomes "1" here. A null login_type stays null until loadVoiceData
		// resolves it.
		login_type = getIntent().getStringExtra("login_type");
		if ("".equals(login_type)) {
			login_type = "1";
		}
		// This sets the field from the "username" extra. The local declared below reads
		// "user_name" and hides the field for the rest of this method.
		username = getIntent().getStringExtra("username");
		asyncBitmapLoader = new AsyncBitmapLoader();
		mAppid = "YOUR_QQ_APP_ID";
		mQQAuth = QQAuth.createInstance(mAppid, this);
		mTencent = Tencent.createInstance(mAppid, this);

		manager = new WeiboManager(this);
		// pref must be assigned before the setChecked calls that follow, because the check-box
		// listeners registered in initView write through pref and setChecked fires them when the
		// state changes.
		pref = new MagPrefs(this);
		checkbox_remember.setChecked(pref.getSavePassword());
		checkbox_autologin.setChecked(pref.getAutoLogin());
		isShowLogin = getIntent().getBooleanExtra("is_show_user", false);
		String username = getIntent().getStringExtra("user_name");
		String password = getIntent().getStringExtra("user_password");
		isAutoLogin = getIntent().getBooleanExtra("is_auto_login", true);
		// For example, if the extra is absent (default true) but the box is unchecked, the result
		// is false; if the box is checked, the extra's value is kept.
		isAutoLogin = checkbox_autologin.isChecked() ? isAutoLogin : false;

		info = mAccountManager.getUserInfo();
		if (info != null) {
			// If either credential from the intent is missing, both are replaced by the stored
			// user's mobile number and password.
			if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
				username = info.getUser_mobile();
				password = info.getUser_password();
			}
		}

		if (!TextUtils.isEmpty(username)) {
			edt_account.setText(username);
		}

		// With a stored password, "remember" checked and a valid session for type 1, the manager
		// records "webo_checked" as true.
		if (!TextUtils.isEmpty(password)) {
			if (checkbox_remember.isChecked()) {
				if (manager.isWeiboSessionVaild(1)) {
					manager.saveBooleanValueToSharePreference("webo_checked",
							true);
				}
			}
		}

		// Universal Image Loader options: the default avatar drawable is shown while loading, for
		// an empty URI and on failure. Images are cached in memory and on disc, decoded as
		// RGB_565, faded in over 300 ms and stretched to the exact view size.
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.myinfo_default_tx)
				.showImageForEmptyUri(R.drawable.myinfo_default_tx)
				.showImageOnFail(R.drawable.myinfo_default_tx)
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		// 加载评论数据
		loadVoiceData();

		// 初始化头像刷新，主要是重登
		if (info != null) {
			// titleUrl follows the same rule as the upload handler: it is left unchanged for QQ
			// users and gets a millisecond suffix for everyone else.
			String titleUrl;
			if ("qq".equalsIgnoreCase(info.getLogintype())) {
				titleUrl = info.getUserHeadImageUrl();
			} else {
				titleUrl = info.getUserHeadImageUrl() + "?number="
						+ System.currentTimeMillis();
			}
			// The raw URL is tested instead of titleUrl, because for non-QQ users titleUrl is
			// never null; concatenating a null gives "null?number=…".
			if (info.getUserHeadImageUrl() != null) {
				Bitmap bitmap = asyncBitmapLoader.loadBitmap(circleImageView,
						titleUrl, new ImageCallBack() {
							@Override
							public void imageLoad(ImageView imageView,
									Bitmap bitmap) {
								circleImageView.setImageBitmap(bitmap);
							}
						});

				if (bitmap != null) {
					circleImageView.setImageBitmap(bitmap);
				}
			}
			// Both a null name and the literal text "null" (in any case) leave the default name
			// text in place.
			if (info.getUser_name() != null
					&& !"null".equalsIgnoreCase(info.getUser_name())) {
				userNameTextView.setText(info.getUser_name() + "");
			}
		}
	}

	private void initView() {
		ImageView backAccoutImageView=(ImageView)findViewById(R.id.backAccoutImageView);
		backAccoutImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		updateUsernameLayout = (LinearLayout) findViewById(R.id.updateUsernameLayout);
		updateUsernameEditView = (EditText) findViewById(R.id.updateUsernameEditText);
		// The same asset font is loaded separately in onCreate, here, and for each new list row.
		Typeface fonts = Typeface.createFromAsset(getAssets(), "fonts/FZBIAOYSJW.TTF");
		updateUsernameButton = (Button) findViewById(R.id.updateUsernameButton);
		updateUsernameButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Nothing happens while no user is stored.
				if(info != null){
					if(updateUsernameEditView != null && updateUsernameEditView.getText() != null){
						nickName = updateUsernameEditView.getText().toString();
						// An empty entry or the word "null" in any case is refused. A name of 15
						// or more characters is refused too, so at most 14 are accepted; for
						// example "abcdefghijklmno" (15) shows the length toast.
						if(nickName == null || "".equals(nickName) || "null".equalsIgnoreCase(nickName)){
							Toast.makeText(AccountMyVoiceActivity.this, "请输入昵称", Toast.LENGTH_SHORT).show();
						}else if(nickName.length() >= 15){
							Toast.makeText(AccountMyVoiceActivity.this, "昵称的长度超出限制，请修改", Toast.LENGTH_SHORT).show();
						}else{//修改昵称
							updateUsername(nickName);
							// The keyboard is hidden only when a request is actually sent.
							InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(),0);  
						}
					}else{
						Toast.makeText(AccountMyVoiceActivity.this, "请输入昵称", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
		});
		user_content_pl = (LinearLayout) findViewById(R.id.user_content_pl);
		user_content_pl_2 = (LinearLayout) findViewById(R.id.user_content_pl_2);
		lv_empty = (TextView) findViewById(R.id.lv_empty);
		lv_empty.setTypeface(fonts);
		// The comment list is the adapter view inside the pull-to-refresh wrapper. Visibility is
		// switched on the wrapper, but adapters go on the inner list.
		pullToRefresh = (PullToRefreshBase<?>) findViewById(R.id.myVoiceListView);
		lv_myVoice = (ListView) pullToRefresh.getAdapterView();
		// 添加我的收藏
		lv_myCollection = (ListView) findViewById(R.id.lv_mCollection);

		userNameTextView = (TextView) findViewById(R.id.userNameTextView);
		userNameTextView.setTypeface(fonts);

		userNameTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (info == null) {
					return;
				}

				// QQ accounts may not be renamed. For others the name label is swapped for the
				// edit row, prefilled with the current name.
				if ("qq".equalsIgnoreCase(info.getLogintype())) {
					Toast.makeText(AccountMyVoiceActivity.this, "QQ登录不允许修改昵称",
							Toast.LENGTH_SHORT).show();
				} else {
					userNameTextView.setVisibility(View.GONE);
					updateUsernameLayout.setVisibility(View.VISIBLE);
					updateUsernameEditView.setText(info.getUser_name());
				}

			}
		});

		user_content = (LinearLayout) findViewById(R.id.user_content);
		btn_header_left = (Button) findViewById(R.id.btn_header_left);
		btn_header_left.setVisibility(View.VISIBLE);

		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setTypeface(fonts);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_forget = (Button) findViewById(R.id.btn_forget);
		btn_tokenLogin = (Button) findViewById(R.id.btn_tokenlogin);

		// QQ授权平台登陆
		btn_QQlogin = (Button) findViewById(R.id.btn_QQlogin);

		btn_QQlogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickLogin();
			}
		});

		edt_account = (EditText) findViewById(R.id.edt_account);
		edt_password = (EditText) findViewById(R.id.edt_password);
		checkbox_remember = (CheckBox) findViewById(R.id.checkbox_remember);
		checkbox_autologin = (CheckBox) findViewById(R.id.checkbox_autologin);
		ll_binding = (LinearLayout) findViewById(R.id.ll_binding);

		btn_header_left.setOnClickListener(new HeaderLeftOnClickListener());
		btn_login.setOnClickListener(new LoginOnClickListener());
		btn_register.setOnClickListener(new RegisterOnClickListener());
		btn_forget.setOnClickListener(new ForgetOnClickListener());
		btn_tokenLogin.setOnClickListener(new TokenLoginOnClickListener());
		// Unchecking "remember" also unchecks auto-login and stores false for it. That
		// setChecked(false) fires the auto-login listener, which stores false again.
		checkbox_remember
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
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
		// Checking auto-login forces "remember" on, and that setChecked fires the remember
		// listener, which also stores save-password true. Unchecking auto-login leaves "remember"
		// as it is.
		checkbox_autologin
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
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

		circleImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// QQ users get a toast, and other signed-in users get the gallery-or-camera
				// dialog; with no stored user the click is ignored.
				if (info != null) {
					if ("qq".equalsIgnoreCase(info.getLogintype())) {
						Toast.makeText(AccountMyVoiceActivity.this,
								"QQ登录不允许修改头像", Toast.LENGTH_SHORT).show();
					} else {
						// 设置用户头像
						ShowPickDialog();
					}

				}
			}
		});

		mCollection = (TextView) findViewById(R.id.tv_personal_center_collection);
		mCollection.setTypeface(fonts);
		// Shows the collection list and hides the comment list's wrapper, then moves the selected
		// background and colour to this tab. The first open fetches the data, and later opens
		// reuse listMyCollections.
		mCollection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				lv_myCollection.setVisibility(View.VISIBLE);
				lv_myCollection.setEmptyView(user_content_pl_2);
				lv_empty.setText(R.string.tag_no_collections);
				pullToRefresh.setVisibility(View.GONE);
				mCollection.setBackgroundResource(R.drawable.btn_bg_selfcenter);
				// The selected and unselected text colours are packed ARGB ints, and the comment
				// tab below uses the same pair the other way round.
				mCollection.setTextColor(-7167310);
				mComment.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				mComment.setTextColor(-9254662);

				if (listMyCollections == null) {
					getMyColletions();
				} else {
					MyCollectionListAdapter collect_adapter = new MyCollectionListAdapter(
							listMyCollections, context);
					lv_myCollection.setAdapter(collect_adapter);
					adapter.notifyDataSetChanged();
				}
			}
		});
		mComment = (TextView) findViewById(R.id.tv_personal_center_comment);
		mComment.setTypeface(fonts);
		// Mirrors the collection tab. It reloads only while listMyVoice is null, and otherwise
		// rebuilds the adapter over the cached comments.
		mComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				pullToRefresh.setVisibility(View.VISIBLE);
				lv_myVoice.setEmptyView(user_content_pl_2);
				lv_empty.setText(R.string.tag_no_comments);
				lv_myCollection.setVisibility(View.GONE);
				mComment.setBackgroundResource(R.drawable.btn_bg_selfcenter);
				mComment.setTextColor(-7167310);
				mCollection.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				mCollection.setTextColor(-9254662);
				if (listMyVoice == null) {
					loadVoiceData();
				} else {
					MyAdapter voiceAdapter = new MyAdapter();
					lv_myVoice.setAdapter(voiceAdapter);
					voiceAdapter.notifyDataSetChanged();
				}

			}
		});
	}

	/**
	 * Puts the pull-to-refresh view into its refreshing state, if initView has already created it.
	 */
	public void setRefreshing() {
		if (pullToRefresh != null) {
			pullToRefresh.setRefreshing();
		}
	}

	/**
	 * Has the public void (View) shape that an android:onClick layout attribute needs, and just
	 * starts or ends the QQ session.
	 */
	public void authLogin(View v) {
		onClickLogin();
	}

	/**
	 * The progress dialog is shown only when ready() confirms a session with an open id; otherwise
	 * ready() shows its own toast.
	 */
	public void getUserInfo() {
		mInfo = new com.tencent.connect.UserInfo(this, mQQAuth.getQQToken());
		if (ready(this)) {
			mInfo.getUserInfo(new BaseUIListener(this, "get_simple_userinfo"));
			Util.showProgressDialog(this, null, null);
		}
	}

	/**
	 * QQ登录
	 */
	private void onClickLogin() {
		// Acts as a toggle. Without a valid session it logs in with scope "all" and fetches the
		// profile on success; with one it logs out and then calls updateUserInfo, which acts only
		// while a session is still valid.
		if (!mQQAuth.isSessionValid()) {
			IUiListener listener = new BaseUiListener() {

				@Override
				protected void doComplete(JSONObject values) {
					updateUserInfo();
				}
			};
			mTencent.login(this, "all", listener);
		} else {
			mQQAuth.logout(this);
			updateUserInfo();
		}
	}

	private void updateUserInfo() {
		if (mQQAuth != null && mQQAuth.isSessionValid()) {
			// Runs on success only. The errors and cancellation are ignored.
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {

				}

				@Override
				public void onComplete(final Object response) {
					// Posts the profile JSON to mHandler as what 0, then a new thread downloads
					// the avatar, since Util.getbitmap is called off the main thread.
					Message msg = new Message();
					msg.obj = response;
					msg.what = 0;
					mHandler.sendMessage(msg);
					new Thread() {
						@Override
						public void run() {
							JSONObject json = (JSONObject) response;
							// The thread checks for "figureurl" but reads "figureurl_qq_2". A
							// JSONException leaves bitmap null, and the what 1 message is still
							// posted with that null.
							if (json.has("figureurl")) {
								Bitmap bitmap = null;
								try {
									bitmap = Util.getbitmap(json
											.getString("figureurl_qq_2"));
								} catch (JSONException e) {

								}
								Message msg = new Message();
								msg.obj = bitmap;
								msg.what = 1;
								mHandler.sendMessage(msg);
							}
						}
					}.start();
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
	 * Built during field initialisation, which happens when the activity is constructed on the
	 * main thread, so its handleMessage runs there and may touch circleImageView.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				JSONObject response = (JSONObject) msg.obj;
				if (response.has("nickname")) {
				}
			} else if (msg.what == 1) {
				Bitmap bitmap = (Bitmap) msg.obj;
				circleImageView.setImageBitmap(bitmap);
			}
		}

	};

	/**
	 * Returns false with no toast when the QQ auth object was never created. With a session that
	 * is invalid or has no open id, it toasts and returns false.
	 */
	public static boolean ready(Context context) {
		boolean ready;
		if (mQQAuth == null) {
			ready = false;
		} else {
			ready = mQQAuth.isSessionValid()
					&& mQQAuth.getQQToken().getOpenId() != null;
			if (!ready) {
				Toast.makeText(context, "login and get openId first, please!",
						Toast.LENGTH_SHORT).show();
			}
		}
		return ready;
	}

	public void logout(View v) {
		if (mQQAuth.isSessionValid()) {
			mQQAuth.logout(this);
		}
	}

	/**
	 * @desc 显示拍照(设置头像)组件
	 */
	private void ShowPickDialog() {
		// Gallery returns under request code 1 and camera under 2; onActivityResult then sends
		// both on to cropping.
		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setNegativeButton("相册", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intent, 1);
					}
				})
				.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(intent, 2);
					}
				}).show();
	}

	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// An aspect of 2:2 asks for a square crop, scaled to 150 by 150 pixels. "return-data" true
		// makes the crop activity put the bitmap in the "data" extra that saveToSdcard and
		// setPicToView read, and the result comes back as request 3.
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 2);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * "1" after a gallery pick means the crop result must still be written to the avatar file. "0"
	 * after the camera means case 2 has already written it.
	 */
	private String saveOrNot = "0";// 保存到SDcard的标志位

	/**
	 * 将剪切后的bitmap转成drawable
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		// Reads the crop bitmap from the "data" extra and wraps it in a BitmapDrawable; with no
		// extras it does nothing.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that carry no Intent skip every case, including uploads and reloads.
		if (data != null) {
			switch (requestCode) {
			// Flags from the focus reader. For example, flag_cancel_collect true with
			// flag_success_collect false reloads the collections once and the comment list twice,
			// while both flags false reload only the comments.
			case RESULT_CODE_FOCUS:
				// 详情页页面返回
				Boolean focusUncollected = data.getBooleanExtra(
						"flag_cancel_collect", false);
				if (focusUncollected) {
					getMyColletions();
					loadVoiceData();
				}
				Boolean focusCollected = data.getBooleanExtra(
						"flag_success_collect", false);
				if (focusCollected) {
					getMyColletions();
					loadVoiceData();
				} else {
					loadVoiceData();
				}
				break;
			case RESULT_CODE_NEWS:
				// 详情页页面返回
				Boolean newsUncollected = data.getBooleanExtra(
						"flag_cancel_collect", false);
				if (newsUncollected) {
					getMyColletions();
				}
				break;
			case RESULT_COMMENT_NEWS:
				// A resultCode of RESULT_CODE_FOCUS refreshes only the collections, according to
				// the flags. RESULT_COMMENT_FOCUS also reloads the comment list first, and any
				// other resultCode changes nothing.
				if (resultCode == RESULT_CODE_FOCUS) {
					Boolean commentUncollected = data.getBooleanExtra(
							"flag_cancel_collect", false);
					if (commentUncollected) {
						getMyColletions();
					}
					Boolean commentCollected = data.getBooleanExtra(
							"flag_success_collect", false);
					if (commentCollected) {
						getMyColletions();
					}
				} else if (resultCode == RESULT_COMMENT_FOCUS) {
					loadVoiceData();
					Boolean commentPostedUncollected = data.getBooleanExtra(
							"flag_cancel_collect", false);
					if (commentPostedUncollected) {
						getMyColletions();
					}
					Boolean commentPostedCollected = data.getBooleanExtra(
							"flag_success_collect", false);
					if (commentPostedCollected) {
						getMyColletions();
					}
				}
				break;
			// After registration, refills the fields, the avatar and the name label from whatever
			// user AccountManager now holds.
			case 111: {
				UserInfo info = mAccountManager.getUserInfo();
				if (info != null) {
					edt_password.setText(info.getUser_password());
					edt_account.setText(info.getUser_mobile());
					Bitmap bitmap = asyncBitmapLoader.loadBitmap(
							circleImageView, info.getUserHeadImageUrl(),
							new ImageCallBack() {
								@Override
								public void imageLoad(ImageView imageView,
										Bitmap bitmap) {
									circleImageView.setImageBitmap(bitmap);
								}
							});
					if (bitmap != null) {
						circleImageView.setImageBitmap(bitmap);
					}
					if (info.getUser_name() != null
							&& !"null".equalsIgnoreCase(info.getUser_name())) {
						userNameTextView.setText(info.getUser_name() + "");
					}
				}
				break;
			}
			// A gallery pick is cropped straight from its content Uri, and saveOrNot "1" makes
			// case 3 save the cropped bitmap.
			case 1:
				if (null != data) {
					saveOrNot = "1";
					startPhotoZoom(data.getData());
				}
				break;
			case 2:
				// For a camera shot, the bitmap in its "data" extra is saved to the fixed avatar
				// file, and that file is handed to the crop activity.
				saveOrNot = "0";
				if (null != data) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						saveToSdcard(data);
						// 裁剪SDcard上的图片
						File temp = new File(Environment
								.getExternalStorageDirectory()
								+ "/bast/userimage/touxiang.jpg");
						startPhotoZoom(Uri.fromFile(temp));
					}
				}
				break;
			case 3:
				// With saveOrNot "0" the crop result is not written, so the file uploaded is
				// whatever case 2 saved.
				if (null != data) {
					// 保存到SDcard
					if (data != null && saveOrNot.equals("1")) {
						Bundle bundle = data.getExtras();
						if (bundle != null) {
							saveToSdcard(data);
						}
					}
					setPicToView(data);

					// 上传图片到服务器
					final File file = new File(Environment
							.getExternalStorageDirectory()
							+ "/bast/userimage/touxiang.jpg");
					// The upload runs on a plain thread because postUserHeadImage blocks on the
					// network. The message comes from handler.obtainMessage, so its arg1 stays 0.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Map<String, String> map = null;
							Message message = handler.obtainMessage();
							try {
								String url = "http://app.newsclient.example/account/account/uploadClientPicture.do?picType=jpg&userId="
										+ info.getUser_id();
								map = postUserHeadImage(url, null, file);
							} catch (FileNotFoundException e) {
								message.arg2 = 400;
								e.printStackTrace();
							}
							if (map != null) {
								// Success needs stateCode "200" and a result that is neither empty
								// nor "null", and the result text is passed on in obj. An
								// IOException inside postUserHeadImage returns a map without
								// "stateCode", which lands here as 400.
								if ("200".equals(map.get("stateCode"))
										&& !"null".equalsIgnoreCase(map
												.get("result"))
										&& !"".equals(map.get("result"))) {
									// 成功返回,只返回图片url
									String userHeadImageUrl = map
											.get("result");
									message.obj = userHeadImageUrl;
									message.arg2 = 500;
								} else {
									message.arg2 = 400;
								}
							}
							handler.sendMessage(message);
						}
					}).start();
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 保存裁剪的头像到SDcard
	 * 
	 * @param data
	 */
	public void saveToSdcard(Intent data) {
		// "mounted" is the value of Environment.MEDIA_MOUNTED, so nothing is written unless
		// external storage is mounted and writable.
		if (null != data
				&& Environment.getExternalStorageState().equals("mounted")) {
			// The timestamped name is only shown in a toast, and the bitmap always goes to the
			// fixed touxiang.jpg. "hh" is the 12-hour clock.
			DateFormat df = new DateFormat();
			String name = df.format("yyyyMMdd_hhmmss",
					Calendar.getInstance(Locale.CHINA)) + ".jpg";
			Toast toast = Toast.makeText(this, name, Toast.LENGTH_LONG);
			toast.show();

			Bundle bundle = data.getExtras();
			if (bundle == null) {
				return;
			}
			Bitmap bitmap = (Bitmap) bundle.get("data");
			FileOutputStream fos = null;
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/bast/userimage");
			// mkdirs returns false when the folder already exists, and that result is not checked.
			file.mkdirs();// 创建文件夹userimage
			String fileName = Environment.getExternalStorageDirectory()
					+ "/bast/userimage/touxiang.jpg";
			// 保存文件
			File fileImage = new File(fileName);

			try {
				fos = new FileOutputStream(fileImage);
				if (fos != null) {
					// Quality 100 keeps the most detail, and every save replaces the previous
					// avatar file.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * 检查用户输入
	 */

	private boolean checkInput() {
		// Checks run in order and only the first failure is shown. For example, a username "ab"
		// fails the 3–15 length rule before the password is looked at, and a password "12345"
		// fails the 6–12 rule.
		String username = edt_account.getText().toString();
		String password = edt_password.getText().toString();
		boolean isValid = true;
		String result = "";

		if (TextUtils.isEmpty(username)) {
			result = "请输入手机号！";
			isValid = false;
		} else if (username.length() > 15 || username.length() < 3) {
			result = "用户名为3-15汉字数字或字母！";
			isValid = false;
		} else if (TextUtils.isEmpty(password)) {
			result = "请输入密码！";
			isValid = false;
		} else if (password.length() > 12 || password.length() < 6) {
			result = "密码为6位数字！";
			isValid = false;
		}
		if (!isValid) {
			ToastUtil.ToastShort(this, result);
		}
		return isValid;
	}

	/*
	 * 登录
	 */
	private void executLogin() throws NameNotFoundException {
		// A missing package throws NameNotFoundException out of this method before the network
		// check runs.
		String ver = getPackageManager().getPackageInfo("com.galvovex.bjkx", 0).versionName;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String did = tm.getDeviceId();
		if (Common.checkNetWorkState(this)) {
			if (checkInput()) {
				String username = edt_account.getText().toString();
				String password = edt_password.getText().toString();
				StringBuilder sb = new StringBuilder();
				sb.append("http://app.newsclient.example/account/account");
				sb.append("/login.do");
				sb.append("?ver=");
				sb.append(ver);
				sb.append("&did=");
				sb.append(did);
				sb.append("&mbe=");
				sb.append(username);
				sb.append("&pw=");
				sb.append(password);
				isTokenLogin = false;
			}
		} else {
			openNetErrDialog();
		}
	}

	private String login_type = "";
	private String username;

	/*
	 * 加载评论数据
	 */
	public void loadVoiceData() {
		// ver stays null if the package lookup fails, and StringBuilder then appends the text
		// "null".
		String ver = null;
		try {
			ver = getPackageManager().getPackageInfo("com.galvovex.bjkx", 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String did = tm.getDeviceId();
		if (Common.checkNetWorkState(this)) {
			StringBuilder sb = new StringBuilder();
			sb.append("http://app.newsclient.example/sc_iap_interface/myccs.do");
			sb.append("?ver=");
			sb.append(ver);
			sb.append("&did=");
			sb.append(did);
			sb.append("&mbe=");
			// A QQ user is identified by QQ number and others by mobile number. With no stored
			// user, the field keeps its intent value, and a null is appended as "null".
			if (info != null) {
				if ("qq".equalsIgnoreCase(info.getLogintype())) {
					username = info.getQqnumber();
				} else {
					username = info.getUser_mobile();
				}
			}
			sb.append(username);
			sb.append("&login_type=");
			// Resolves login_type in two steps. Null, empty or "null" is first replaced by the
			// stored user's type, and if that is still missing it becomes "1"; for example, no
			// extra and a stored type "qq" sends login_type=qq.
			if ((login_type == null || "".equals(login_type) || "null"
					.equalsIgnoreCase(login_type)) && (info != null)) {
				login_type = info.getLogintype();

			}
			if ((login_type == null || "".equals(login_type) || "null"
					.equalsIgnoreCase(login_type))) {
				login_type = "1";
			}
			sb.append(login_type);
			isTokenLogin = false;
			// The LoadVoiceList constructor shows its progress dialog at once, on the calling
			// thread.
			new LoadVoiceList(this).execute(sb.toString());
		} else {
			openNetErrDialog();
		}
	}

	/**
	 * 设置新的数据
	 * 
	 * @param data
	 */
	private void resetData(Intent data) {
		// Copies non-empty "user_name" and "user_password" extras into the login fields and leaves
		// empty ones alone.
		String username = data.getStringExtra("user_name");
		String password = data.getStringExtra("user_password");
		if (!TextUtils.isEmpty(username)) {
			edt_account.setText(username);
		}
		if (!TextUtils.isEmpty(password)) {
			edt_password.setText(password);
		}
	}

	
	/**
	 * @desc 提示用户注册页面
	 */
	public void openRegisterDialog() {
		// The "确认" button opens registration under CODE_REQ_REGESTER, and "取消" only cancels the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示")
				.setMessage("该号码尚未注册，马上注册？")
				.setNegativeButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent intent = new Intent(
										AccountMyVoiceActivity.this,
										AccountRegisterActivity.class);
								startActivityForResult(intent, CODE_REQ_REGESTER);
							}
						})
				.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * @desc 提示用户找回密码页面
	 */
	public void openResetPasswordDialog() {
		// Reset also starts under CODE_REQ_REGESTER, which onActivityResult has no case for.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示")
				.setMessage("密码错误次数过多，马上找回密码？")
				.setNegativeButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent intent = new Intent(
										AccountMyVoiceActivity.this,
										AccountResetPasswordActivity.class);
								startActivityForResult(intent, CODE_REQ_REGESTER);
							}
						})
				.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the dialog held in mProgressDialog is dismissed, which is the one from the most
		// recent task.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		Log.d("----------------------onDestroy");
	}

	/**
	 * 上传文件
	 * 
	 * @param url
	 * @param nameValuePairs
	 * @param file
	 * @throws FileNotFoundException
	 */
	public Map<String, String> postUserHeadImage(String url,
			List<NameValuePair> nameValuePairs, File file)
			throws FileNotFoundException {

		System.out.println("头像更新： " + url);
		// Sends the file body as a raw octet stream with no multipart framing. A missing file
		// throws FileNotFoundException before any request is made.
		InputStream iss = new FileInputStream(file);
		InputStreamEntity inputStreamEntity = new InputStreamEntity(iss,
				file.length());
		inputStreamEntity.setContentType("binary/octet-stream");
		// Chunked transfer sends the body in chunks instead of declaring a Content-Length up
		// front.
		inputStreamEntity.setChunked(true);
		Map<String, String> hashMap = new HashMap<String, String>();
		HttpClient httpClient = new DefaultHttpClient();
		// through the proxy that http.proxyHost/http.proxyPort name, like the app's other requests
		((DefaultHttpClient) httpClient).setRoutePlanner(new ProxySelectorRoutePlanner(httpClient.getConnectionManager().getSchemeRegistry(), null));
		HttpContext localContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(url);
		try {
			httpPost.setEntity(inputStreamEntity);
			HttpResponse response = httpClient.execute(httpPost, localContext);
			int stateCode = response.getStatusLine().getStatusCode();// 状态码
			String tempLine;
			StringBuffer sb = new StringBuffer();
			// The body is read only for status 200. Any other status leaves "result" empty, so the
			// caller reports failure.
			if (stateCode == 200) {
				HttpEntity result = response.getEntity();
				if (result != null) {// 接收返回的数据
					InputStream is = result.getContent();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is));
					while ((tempLine = br.readLine()) != null) {
						sb.append(tempLine);
					}
				}
			}
			// abort() releases the connection once the body has been read or skipped.
			httpPost.abort();
			hashMap.put("stateCode", new StringBuilder().append(stateCode)
					.toString());
			hashMap.put("result", sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	public void updateUsername(String nickName) {
		String ver = null;
		try {
			ver = getPackageManager().getPackageInfo("com.galvovex.bjkx", 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String did = tm.getDeviceId();
		String pcode = "docool";
		if (Common.checkNetWorkState(this)) {
			String user_mobile = info.getUser_mobile();
			String user_password = info.getUser_password();
			// The URL-encoded nickname goes into userName, while the other values are appended as
			// they are.
			String userName = all2utf(nickName); // 这里需要转utf-8
			String picUrl = info.getUserHeadImageUrl();
			StringBuilder sb = new StringBuilder();
			sb.append("http://app.newsclient.example/account/account");
			sb.append("/reg.do");
			sb.append("?ver=");
			sb.append(ver);
			sb.append("&did=");
			sb.append(did);
			sb.append("&pcode=");
			sb.append(pcode);
			sb.append("&mbe=");
			sb.append(user_mobile);
			sb.append("&pw=");
			sb.append(user_password);
			sb.append("&verify=");
			sb.append("xiugai");
			sb.append("&userName=");
			sb.append(userName);
			sb.append("&picUrl=");
			sb.append(picUrl);
			new UpdateNameAsyncTask(this).execute(sb.toString());
		} else {
			openNetErrDialog();
		}
	}

	// 更新昵称接口的返回
	class UpdateNameAsyncTask extends AsyncTask<String, XmlResponse, XmlResponse> {

		/**
		 * The constructor runs on the thread that creates the task, so the dialog is shown before
		 * execute is called.
		 */
		public UpdateNameAsyncTask(Context context) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage("正在更新，请稍后...");
			mProgressDialog.show();
		}

		@Override
		protected XmlResponse doInBackground(String... params) {
			String sb = params[0];
			// 日志中隐藏密码
			String logUrl = sb.replaceAll("pw=[^&]*", "pw=***");
			String user_id = pref.getPrefsUID();
			NetConnection conn = new NetConnection(AccountMyVoiceActivity.this);
			XmlResponse response;
			try {

				System.out.println("sb :" + logUrl);
				// The stored user's id replaces the preference UID whenever a user is stored.
				if (info != null) {
					user_id = info.getUser_id();
				}
				InputStream is = conn.requestGetInputStream(sb, user_id);
				is = Common.printInputStream(is);
				IXmlParser xmlParser = new ResponseTypeXmlParser();

				response = (XmlResponse) xmlParser.parse(is);
			} catch (ConnectionException e) {
				e.printStackTrace();
				Log.w("NetworkConnectionException occurs when execute load online news MsgType = "
						+ e.getMsgType() + ", url = " + logUrl);
				response = null;
			} catch (ParserException e) {
				e.printStackTrace();
				Log.w("ParserException occurs when execute the download xml task!, "
						+ " url = " + logUrl);
				response = null;
			} catch (Exception e) {
				e.printStackTrace();
				Log.w("Exception occurs when execute the download xml task!, "
						+ " url = " + logUrl);
				response = null;
			}
			return response;
		}

		@Override
		protected void onPostExecute(XmlResponse result) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (result != null) {
				// Response code 0 means success: the new name is written into info, saved through
				// addUser and shown, and the edit row is closed. Any other code, or a null
				// response, leaves the edit row open and shows a failure toast.
				if (result.getResponse_code() == 0) { // 成功
					info.setUser_name(nickName);
					mAccountManager.addUser(info);

					userNameTextView.setVisibility(View.VISIBLE);
					userNameTextView.setText(nickName);
					updateUsernameLayout.setVisibility(View.GONE);
					Toast.makeText(AccountMyVoiceActivity.this, "更新成功！",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(AccountMyVoiceActivity.this, "更新失败！",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(AccountMyVoiceActivity.this, "更新失败！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 获取评论列表的异步线程类
	class LoadVoiceList extends AsyncTask<String, XmlPage, XmlPage> {

		private final ProgressDialog dialog;

		public LoadVoiceList(Context context) {
			mProgressDialog = new ProgressDialog(context);
			// Keeps its own reference so onPostExecute dismisses this task's dialog even if a
			// later task has since replaced mProgressDialog.
			dialog = mProgressDialog;
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage("正在加载，请稍后...");
			mProgressDialog.show();
		}

		@Override
		protected XmlPage doInBackground(String... params) {
			String sb = params[0];
			String user_id = pref.getPrefsUID();
			NetConnection conn = new NetConnection(AccountMyVoiceActivity.this);
			XmlPage response;
			try {
				System.out.println("sb :" + sb);
				if (info != null) {
					user_id = info.getUser_id();
				}
				InputStream is = conn.requestGetInputStream(sb, user_id);
				is = Common.printInputStream(is);
				IXmlParser xmlParser = new PageTypeXmlParser();

				response = (XmlPage) xmlParser.parse(is);

			} catch (ConnectionException e) {
				e.printStackTrace();
				Log.w("NetworkConnectionException occurs when execute load online news MsgType = "
						+ e.getMsgType() + ", url = " + sb);
				response = null;
			} catch (ParserException e) {
				e.printStackTrace();
				Log.w("ParserException occurs when execute the download xml task!, "
						+ " url = " + sb);
				response = null;
			} catch (Exception e) {
				e.printStackTrace();
				Log.w("Exception occurs when execute the download xml task!, "
						+ " url = " + sb);
				response = null;
			}
			return response;
		}

		@Override
		protected void onPostExecute(XmlPage response) {
			// The list is replaced before the response is checked, so a failed load clears the old
			// comments and shows the empty text through arg1 1.
			listMyVoice = new ArrayList<MyVoice>();

			if (dialog != null) {
				dialog.dismiss();
				Message message = new Message();
				List<XmlObject> list = new ArrayList<XmlObject>();
				if (response != null) {
					if (response.getElements() != null) {
						if (response.getElements().size() > 0) {
							// Only the first block is read, and each of its elements is cast to
							// XmlItem. A page with no blocks, or a first block with no element
							// list, counts as "no comments".
							XmlBlock x = (XmlBlock) response.getElements().get(0);
							if (x != null && x.getElements() != null) {
								for (int i = 0; i < x.getElements().size(); i++) {
									list.add(x.getElements().get(i));
									XmlItem item = (XmlItem) list.get(i);
									MyVoice voice = new MyVoice();
									voice.setId(item.getId());
									voice.setName(item.getName());
									voice.setContent(item.getContent());
									voice.setComment_time(item.getComment_time());
									voice.setDoggerelDetailUrl(item.getDoggerelDetailUrl());
									voice.setUser_mobile(item.getUserMobile());
									voice.setNunbuer(item.getNunbuer());
									voice.setNewsUrl(item.getNewsUrl());
									listMyVoice.add(voice);
								}
								if (listMyVoice != null && listMyVoice.size() > 0) {
									message.arg1 = 0;
								} else {
									message.arg1 = 1;
								}

								// The adapter field reads listMyVoice live, so notifying it
								// redraws with the new list before the handler installs a fresh
								// adapter.
								adapter.notifyDataSetChanged();
								adapter.notifyDataSetInvalidated();
							} else {
								message.arg1 = 1;
							}
						} else {
							message.arg1 = 1;
						}
					} else {
						message.arg1 = 1;
					}
				} else {
					message.arg1 = 1;
				}
				handler.sendMessage(message);
			}
		}
	}

	// QQ Token回调监听类
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			// Shows the raw SDK response in a result dialog, then calls the doComplete hook that
			// subclasses override; errors and cancellation toast and close Util's dialog.
			Util.showResultDialog(AccountMyVoiceActivity.this,
					response.toString(), "登录成功");
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onError(UiError e) {
			Util.toastMessage(AccountMyVoiceActivity.this, "onError: " + e.errorDetail);
			Util.dismissDialog();
		}

		@Override
		public void onCancel() {
			Util.toastMessage(AccountMyVoiceActivity.this, "onCancel: ");
			Util.dismissDialog();
		}
	}

	/**
	 * Counts 0 rows while listMyVoice is null, so it is safe to attach before the first load.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listMyVoice != null ? listMyVoice.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return listMyVoice == null ? null : listMyVoice.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			if (convertView == null) {
				view = LayoutInflater.from(AccountMyVoiceActivity.this).inflate(
						R.layout.myvoice_listview_item, null, false);
				holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.subTitle = (TextView) view.findViewById(R.id.content);
				holder.date = (TextView) view.findViewById(R.id.time);
				// The font and the three view lookups happen only when a row is first inflated;
				// recycled rows reuse the ViewHolder from their tag.
				Typeface fonts = Typeface.createFromAsset(context.getAssets(), "fonts/FZBIAOYSJW.TTF");
				holder.title.setTypeface(fonts);
				holder.subTitle.setTypeface(fonts);
				holder.date.setTypeface(fonts);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			MyVoice voice = listMyVoice.get(position);
			holder.title.setText(voice.getName() + "");
			// Two ideographic spaces (U+3000) indent the comment text by two full-width
			// characters.
			holder.subTitle.setText("\u3000\u3000" + voice.getContent());
			holder.date.setText(voice.getComment_time());
			return view;
		}

	}

	class GetMyCollectionsTask extends AsyncTask<String, Void, XmlPage> {

		/**
		 * 用于后台加载数据时显示进度条
		 */
		private final ProgressDialog dialog;

		/**
		 * Shows its dialog at construction, like LoadVoiceList, and keeps its own reference to it.
		 */
		public GetMyCollectionsTask() {
			mProgressDialog = new ProgressDialog(context);
			dialog = mProgressDialog;
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() { // onCancel:取消窗口，点击返回按钮响应

				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			mProgressDialog.setCancelable(true); // 设置是否可以通过点击Back键取消
			mProgressDialog.setMessage("正在加载，请稍后...");
			mProgressDialog.show();
		}

		@Override
		protected XmlPage doInBackground(String... params) {
			String sb = params[0];

			// Unlike the other two tasks, it always sends the preference UID and never the stored
			// user's id.
			String user_id = magPrefs.getPrefsUID();
			NetConnection conn = new NetConnection(AccountMyVoiceActivity.this);
			XmlPage response;
			try {
				android.util.Log.e("AccountMyVoiceActivity", "GetMyCollectionsTask sb:" + sb
						+ "  user_id = " + user_id);
				InputStream is = conn.requestGetInputStream(sb, user_id);
				is = Common.printInputStream(is); // 打印输入流内容
				IXmlParser xmlParser = new PageTypeXmlParser();

				response = (XmlPage) xmlParser.parse(is);

			} catch (ConnectionException e) {
				e.printStackTrace();
				Log.w("NetworkConnectionException occurs when execute load online news MsgType = "
						+ e.getMsgType() + ", url = " + sb);
				response = null;
			} catch (ParserException e) {
				e.printStackTrace();
				Log.w("ParserException occurs when execute the download xml task!, "
						+ " url = " + sb);
				response = null;
			} catch (Exception e) {
				e.printStackTrace();
				Log.w("Exception occurs when execute the download xml task!, "
						+ " url = " + sb);
				response = null;
			}
			return response;
		}

		@Override
		protected void onPostExecute(XmlPage response) {

			// 如果存在加载数据的进度条，则关闭
			if (dialog != null) {
				dialog.dismiss();
				// Replaced only inside the dialog check, before the response is inspected, so a
				// failed load leaves an empty list and posts MSG_COLLECTION_NO_DATA.
				listMyCollections = new ArrayList<MyCollection>();

				// response为null为加载数据时出异常，有可能是网络连接不畅
				Message message = new Message();
				if (response != null && response.getElements() != null) {
					if (response.getElements().size() > 0) {
						XmlBlock x = (XmlBlock) response.getElements().get(0);
						if (x != null && x.getElements() != null) {
							List<XmlObject> list = x.getElements();
							for (int i = 0; i < list.size(); i++) {
								XmlItem item = (XmlItem) list.get(i);
								MyCollection mCollection = new MyCollection();
								mCollection.setNewsId(item.getNewsId());
								mCollection.setTitle(item.getTitle());
								mCollection.setSubTitle(item.getSubTitle());
								mCollection.setPubTime(item.getPubTime());
								mCollection.setImg(item.getImg());
								mCollection.setIstop(item.getIsTop_());
								mCollection.setCategoryId(item.getCategoryId());
								mCollection.setDoggerelDetailUrl(item.getDoggerelDetailUrl());
								mCollection.setHref(item.getHref());
								mCollection.setTopimg(item.getTopImg());
								mCollection.setCnum(item.getCnum());
								listMyCollections.add(mCollection);
							}
							// 如果有数据显示数据，如果没有数据，则显示没有收藏
							if (listMyCollections != null
									&& listMyCollections.size() > 0) {
								message.arg1 = MSG_COLLECTION_DATA;
							} else {
								message.arg1 = MSG_COLLECTION_NO_DATA;
							}
						} else {
							message.arg1 = MSG_COLLECTION_NO_DATA;
						}
					} else {
						message.arg1 = MSG_COLLECTION_NO_DATA;
					}

				} else {
					message.arg1 = MSG_COLLECTION_NO_DATA;
				}
				handler.sendMessage(message);
			}
		}
	}

	private void getMyColletions() {
		String ver = "";
		try {
			ver = getPackageManager().getPackageInfo("com.galvovex.bjkx", 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String did = tm.getDeviceId();
		if (Common.checkNetWorkState(this)) {
			StringBuilder sb = new StringBuilder();
			// Requests the collection list with ct=0. ver stays empty if the package lookup fails.
			sb.append("http://app.newsclient.example/kxInter/myCollect.do");
			sb.append("?ver=");
			sb.append(ver);
			sb.append("&did=");
			sb.append(did);
			sb.append("&ct=");
			sb.append("0");
			new GetMyCollectionsTask().execute(sb.toString());
		} else {
			// With no network it shows a toast instead of the dialog the other loaders open.
			Toast.makeText(this, "网络异常", 1000).show();
		}
	}

	private class HeaderLeftOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			AccountMyVoiceActivity.this.finish();
		}
	}

	private class TokenLoginOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (Common.checkNetWorkState(AccountMyVoiceActivity.this)) {
				StringBuilder sb = new StringBuilder();
				sb.append("http://app.newsclient.example/account/account");
				sb.append("/login.do");
				sb.append("?type=");
				sb.append("0");
				// Marks the token login and builds its URL, but this method sends no request.
				isTokenLogin = true;
			} else {
				openNetErrDialog();
			}
		}
	}

	private class LoginOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Despite its name, this button logs out: it removes every stored user, marks the
			// account offline, and opens the account screen with "logout" set to "1" before
			// closing this one.
			mAccountManager.removeAllUser();
			AccountManager.setOnline(false); // no user is left, so none is online
			Intent intent = new Intent();
			intent.putExtra("logout", "1");
			intent.setClass(AccountMyVoiceActivity.this,
					AccountManagementActivity.class);
			startActivity(intent);
			AccountMyVoiceActivity.this.finish();
		}
	}

	private class RegisterOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AccountMyVoiceActivity.this,
					AccountRegisterActivity.class);
			startActivityForResult(intent, 111);
		}
	}

	private class ForgetOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AccountMyVoiceActivity.this,
					AccountResetPasswordActivity.class);
			startActivityForResult(intent, CODE_REQ_RESET);
		}
	}

	private class BindingOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// When not bound and without a valid type-1 session, it starts authorisation for type
			// 1 if the network is up. When bound, it offers to unbind. When not bound but the
			// session is valid, the click does nothing.
			if (!manager.isBound()) {
				if (!manager.isWeiboSessionVaild(1)) {
					if (Common.checkNetWorkState(AccountMyVoiceActivity.this)) {
						Intent intent = new Intent();
						intent.setClass(AccountMyVoiceActivity.this,
								AuthorizeActivity.class);
						intent.putExtra("type", 1);
						startActivityForResult(intent, CODE_REQ_AUTH);
					} else {
						openNetErrDialog();
					}
				}
			} else {
				openUnbindingDialog();
			}
		}
	}

	/**
	 * URL-encodes as UTF-8; for example "a b" becomes "a+b", and each Chinese character becomes
	 * three %XX groups. The empty default is returned only if the encoding is reported as
	 * unsupported.
	 */
	private String all2utf(String s) {
		String result = "";
		try {
			result = URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Caches the three text views of one comment row so getView can skip findViewById when the row
	 * is recycled.
	 */
	private class ViewHolder {
		public TextView title;
		public TextView subTitle;
		public TextView date;
	}
}
