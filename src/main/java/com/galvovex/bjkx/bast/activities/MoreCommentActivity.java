package com.galvovex.bjkx.bast.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.account.activities.AccountManagementActivity;
import com.galvovex.bjkx.bast.entity.UserInfo;
import com.galvovex.bjkx.bast.fragment.FocusCommentFragment;
import com.galvovex.bjkx.bast.fragment.HttpFocusNewsInterface;
import com.galvovex.bjkx.bast.net.NetConnection;
import com.galvovex.bjkx.bast.utils.AccountManager;
import com.galvovex.bjkx.bast.utils.MagPrefs;
import com.galvovex.bjkx.bast.utils.ToastUtil;
import com.galvovex.bjkx.bast.utils.Util;
import com.galvovex.bjkx.bast.xmlparser.PageTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.data.XmlPage;

/**
 * 更多评论：全部评论分页列出（FocusCommentFragment），也可发表评论。
 * 返回码1001，带回isSendComment与CommentCount。
 */
public class MoreCommentActivity extends FragmentActivity implements HttpFocusNewsInterface {
	/**
	 * The result code itself is 1001, not RESULT_OK.
	 */
	private static final int RESULT_MORECOMMENT = 1001;
	private String mPoetyId;
	private String doggerelDetailUrl;
	private boolean isSendComment;
	private int CommentCount;
	private TextView mTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_online_focus_reader_web);
		Intent intent = getIntent();
		mPoetyId = intent.getStringExtra("mPoetyId");
		doggerelDetailUrl = intent.getStringExtra("doggerelDetailUrl");
		isSendComment = intent.getBooleanExtra("isSendComment", false);
		CommentCount = intent.getIntExtra("CommentCount", 0);
		mTitleView = (TextView) findViewById(R.id.title_header_mid);
		mTitleView.setText(intent.getStringExtra("mTitle"));
		findViewById(R.id.btn_header_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		loadComments();
	}

	private void loadComments() {
		Bundle bundle = new Bundle();
		bundle.putString("mPoetyId", mPoetyId);
		bundle.putString("doggerelDetailUrl", doggerelDetailUrl);
		FocusCommentFragment fragment = (FocusCommentFragment) Fragment.instantiate(this,
				FocusCommentFragment.class.getName(), bundle);
		fragment.setLoadDataAfterViewCreated(true);
		// loadComments also runs from onPostExecute, which can come after the state is saved.
		// Allowing state loss keeps that commit from throwing.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_comment, fragment)
				.commitAllowingStateLoss();
	}

	/**
	 * 发表评论：须先登录；不能为空、不超过140字、不含$!@#%&*￥
	 */
	public void commentOnClick(View v) {
		UserInfo info = new AccountManager(this).getUserInfo();
		if (info == null) {
			startActivity(new Intent(this, AccountManagementActivity.class));
			return;
		}
		EditText teComment = (EditText) findViewById(R.id.editText_commentdetail);
		// Length is checked after trim. For example, 140 characters pass and 141 fail.
		String comment = teComment.getText().toString().trim();
		if (TextUtils.isEmpty(comment)) {
			ToastUtil.ToastShort(this, "请检查输入内容，评论不能为空");
		} else if (comment.length() > 140) {
			ToastUtil.ToastShort(this, "评论字数过长，请控制在140字以内");
		} else if (comment.matches(".*[$!@#%&*￥].*")) {
			ToastUtil.ToastShort(this, "评论中包含特殊字符$@#%&*￥，请检查");
		} else {
			String loginType = info.getLogintype();
			// A missing login type, or the text "null" stored for it, is sent as 1.
			if (TextUtils.isEmpty(loginType) || "null".equalsIgnoreCase(loginType)) {
				loginType = "1";
			}
			try {
				String ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				String did = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
				// Only the comment goes through Util.all2utf. The other values go into the query
				// as they are.
				new PostCommentTask().execute("http://app.science-news.example/business/ccs.do?ver=" + ver
						+ "&did=" + did + "&doggerel_id=" + mPoetyId + "&user_id=" + new MagPrefs(this).getPrefsUID()
						+ "&comment=" + Util.all2utf(comment) + "&login_type=" + loginType);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private class PostCommentTask extends AsyncTask<String, Void, XmlPage> {
		@Override
		protected XmlPage doInBackground(String... params) {
			try {
				return new PageTypeXmlParser().parse(new NetConnection(MoreCommentActivity.this)
						.requestPostInputStream(params[0], "1234", new MagPrefs(MoreCommentActivity.this).getPrefsUID()));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(XmlPage result) {
			// 1000 means the comment was saved. -3 and 1001 get their own messages, and anything
			// else, or no answer, is a failure.
			if (result != null && result.getResponse_code() == 1000) {
				ToastUtil.ToastShort(MoreCommentActivity.this, "评论提交成功！");
				((EditText) findViewById(R.id.editText_commentdetail)).setText("");
				isSendComment = true;
				// This counts locally. A reloaded fragment may set it again through
				// setCommentNums.
				CommentCount++;
				// Reloads the list so the new comment appears.
				loadComments();
			} else if (result != null && result.getResponse_code() == -3) {
				ToastUtil.ToastShort(MoreCommentActivity.this, "评论不可为空");
			} else if (result != null && result.getResponse_code() == 1001) {
				ToastUtil.ToastShort(MoreCommentActivity.this, "后台正忙，请稍后提交...");
			} else {
				ToastUtil.ToastShort(MoreCommentActivity.this, "评论提交失败，请稍后重试");
			}
		}
	}

	private void back() {
		Intent data = new Intent();
		data.putExtra("isSendComment", isSendComment);
		data.putExtra("CommentCount", CommentCount);
		setResult(RESULT_MORECOMMENT, data);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes through back(), so the result is set before finish.
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setPoetryTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			mTitleView.setText(title);
		}
	}

	@Override
	public void setPoetryContent(String content) {
	}

	@Override
	public void setPoetryShareUrl(String url) {
	}

	@Override
	public void setCommentNums(String str) {
		// A count that isn't a number throws NumberFormatException here.
		CommentCount = Integer.parseInt(str);
	}
}
