/*
 * Collects free-text feedback from the user, shows a live counter of the characters left out of
 * 200, and submits the text to a feedback server. onCreate builds the UI first and then loads the
 * stored UserInfo, which sendMessage later reads to pick the login_type query value. sendMessage
 * validates the input and builds the base URL. FeedBackAsyncTask then appends the URL-encoded
 * comment, posts it with the user id or a fixed fallback identifier, and parses the reply as an
 * XmlResponse. The task and onDestroy share the activity's mProgressDialog field, and the dialog's
 * showing state decides whether a result is reported at all.
 */
package com.galvovex.bjkx.bast.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.entity.UserInfo;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.net.ConnectionException;
import com.galvovex.bjkx.bast.net.NetConnection;
import com.galvovex.bjkx.bast.utils.AccountManager;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.bast.xmlparser.IXmlParser;
import com.galvovex.bjkx.bast.xmlparser.ParserException;
import com.galvovex.bjkx.bast.xmlparser.ResponseTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.data.XmlResponse;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FeedBackActivity extends com.galvovex.bjkx.account.activities.BaseActivity{
	private ImageView btn_header_left;
    /**
     * Stays null until onCreate loads it; a null value makes the request fall back to the "youke"
     * login type and the fixed identifier.
     */
    private UserInfo info=null;
    private EditText mEtContent;
    private ProgressDialog mProgressDialog;
    private AccountManager mAccountManager;
    private TextView numberTextView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// 去掉Activity顶部的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);    	
        // The no-title request above has to run before initUI sets the content view, because
        // window features cannot be requested once content exists.
        super.onCreate(savedInstanceState);
		initUI();
		mAccountManager = new AccountManager(this);		
		// Loaded after initUI, so any code in initUI must not depend on info.
		info=mAccountManager.getUserInfo();
}

    @Override 
    protected void onResume() { 
    	super.onResume(); 
    	// Paired with MobclickAgent.onPause so that the analytics session matches the time this
    	// screen is in the foreground.
    	MobclickAgent.onResume(this); 
    	} 

    @Override 
    protected void onPause() { 
    	super.onPause(); 
    	MobclickAgent.onPause(this); 
    }
    
    
    protected void initUI() {
		setContentView(R.layout.activity_feed_back);
		numberTextView=(TextView)findViewById(R.id.numberTextView);
		// One font is loaded from the app assets and applied to the counter, the send button, the
		// input box and the header title.
		Typeface fonts = Typeface.createFromAsset(getAssets(), "fonts/FZBIAOYSJW.TTF"); 
		numberTextView.setTypeface(fonts); 
		Button send=(Button)findViewById(R.id.send);
		send.setTypeface(fonts);
		mEtContent = (EditText) this.findViewById(R.id.et_content);
		mEtContent.setTypeface(fonts);
		mEtContent.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Stops the parent view from intercepting this gesture, so dragging inside
						// the text box scrolls its own text. Returning false leaves normal
						// EditText touch handling in place.
						v.getParent().requestDisallowInterceptTouchEvent(true);  
				        return false;
					}
				});		
		TextView headerTitle=(TextView)findViewById(R.id.title_header_mid);
		headerTitle.setTypeface(fonts);
		headerTitle.setText("意见反馈");
		// Keeps numberTextView in sync with the remaining length. For example, 150 characters show
		// "50/200". Text longer than 200 triggers a toast and trims the text at the cursor.
		TextWatcher mTextWatcher = new TextWatcher() {  
			  
	        private CharSequence temp;//监听前的文本    
	        private int editStart;//光标开始位置    
	        private int editEnd;//光标结束位置    
	        final int charMaxNum = 200;  
	   
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;//将监听前的文本赋予该对象
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			    editStart = mEtContent.getSelectionStart();    
	            editEnd = mEtContent.getSelectionEnd();   
	            // Shows the remaining count as max minus current length, so 180 typed characters
	            // give "20/200". The value goes negative past 200 until the branch below
	            // overwrites it with "0/200".
	            numberTextView.setText((charMaxNum-temp.length())+"/"+charMaxNum);
	  
	            if(temp.length() > charMaxNum){    
	            	try{
	            		numberTextView.setText("0"+"/"+charMaxNum);
	                    Toast.makeText(FeedBackActivity.this, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();    
	                    // Trimming requires a cursor position above 0, so the delete start
	                    // editStart-1 can never be negative. With no selection it removes the one
	                    // character just before the cursor.
	                    if(editStart>0){
		                    s.delete(editStart-1, editEnd);    
		                    int tempSelection = editStart;    
	                        
		                    mEtContent.setText(s);

		                    // setText moves the cursor, so the position captured before the delete
		                    // is restored here.
		                    mEtContent.setSelection(tempSelection);    
		                      
	                    }
	            	}  catch(Exception e){
	            		
	            	}      
	            }    			
			}	       		        
	    };
	    mEtContent.addTextChangedListener(mTextWatcher); 	
		
		
		
		btn_header_left=(ImageView)findViewById(R.id.btn_header_left);
		btn_header_left.setVisibility(View.VISIBLE);
		btn_header_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
    protected void initData() {
    }
	public void onLeftButtonClick(View mButton) {
		this.finish();		
	}
	/**
	 * Returns true only for a non-null EditText whose text is non-empty and is not the literal
	 * word "null" in any letter case. For example, "NULL" returns false and "ok" returns true.
	 */
	public boolean checkEdit(EditText editText) {
        boolean result = false;
        if (editText != null) {
            if (editText.getText() != null) {
                String tempText = editText.getText().toString();
                if (tempText != null && !"".equals(tempText)
                        && !"null".equalsIgnoreCase(tempText)) {
                    result = true;
                }
            }
        }       
        return result;
    }
	/**
	 * Shows a toast and sends nothing when checkEdit fails. Otherwise it adds only the login_type
	 * to the URL; the comment text is appended later in the background task.
	 */
	public void sendMessage(View mButton){
		if (!checkEdit(mEtContent)) {
			Toast.makeText(this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
		} else{
	        StringBuilder sb=new StringBuilder();
			sb.append("http://feedback-server.example/business/cfb.do");	
			try{
				sb.append("?login_type=");
				// Anonymous users, meaning no UserInfo or a login type that is empty or the text
				// "null", are reported as "youke".
				if (info==null||"".equals(info.getLogintype())||"null".equalsIgnoreCase(info.getLogintype())) { 
					sb.append("youke");
				}else{
					sb.append(info.getLogintype());
				}
			}catch(Exception e){
			  e.printStackTrace();	
			}
			// The task constructor runs here on the UI thread, so the progress dialog is shown
			// before the background work starts.
			new FeedBackAsyncTask(FeedBackActivity.this).execute(sb.toString());		
		}
	}
	
	class FeedBackAsyncTask extends AsyncTask<String, XmlResponse, XmlResponse>{		
		public FeedBackAsyncTask(Context mContext) {
			// Writes the activity's shared dialog field, so onPostExecute and onDestroy act on the
			// dialog created here.
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			// The dialog can be cancelled, but the empty listener leaves the request running.
			// onPostExecute then finds the dialog not showing and reports nothing.
			mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage("正在提交，请稍后...");		
            mProgressDialog.show();
		}
		
		@Override
		protected XmlResponse doInBackground(String... params) {
			String urlPath = params[0];
			String commmtent="";
			if (mEtContent!=null&&mEtContent.getText()!=null&&mEtContent.getText().toString()!=null) {
				commmtent=mEtContent.getText().toString();
				try {
					// The comment is URL-encoded as UTF-8 so that spaces, Chinese characters and
					// '&' cannot break the query string. For example, "a&b" becomes "a%26b".
					urlPath+="&comment="+URLEncoder.encode(commmtent,"UTF-8");
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			Log.e("query update url = " + urlPath);
			NetConnection conn = new NetConnection(FeedBackActivity.this);
			try {
				InputStream is;
				// When no user id is usable (null, empty or "null"), the request is posted with a
				// fixed constant string in place of the id.
				if (info==null||info.getUser_id()==null||"".equals(info.getUser_id())||"null".equalsIgnoreCase(info.getUser_id())) {
					is = conn.requestPostInputStream(urlPath,"", "AFALKALJFALJFLAJFLJAFLJALFJFLJFLAJFLAJ");
				}else{
					is=conn.requestPostInputStream(urlPath,"", info.getUser_id());
				}
			    is = Common.printInputStream(is);
			    IXmlParser xmlParser = new ResponseTypeXmlParser();
			    // The stream returned by Common.printInputStream replaces the original and is
			    // parsed by ResponseTypeXmlParser; the result is cast to XmlResponse.
			    return (XmlResponse) xmlParser.parse(is);
			}catch (ConnectionException e) {
				e.printStackTrace();
				Log.w("NetworkConnectionException occurs when execute load online news MsgType = " +e.getMsgType() + ", url = " + urlPath);
			}catch (ParserException e) {
				e.printStackTrace();
				Log.w( "ParserException occurs when execute the download xml task!,  url = "
								+ urlPath);
			}catch (Exception e) {
				e.printStackTrace();
				Log.w( "Exception occurs when execute the download xml task!,  url = "
								+ urlPath);
				return null;
			}
			return null;
		}
		
        @Override
        protected void onPostExecute(XmlResponse result) {
        	// A result is reported only while the dialog is still showing, so a cancelled
        	// submission ends silently.
        	if (mProgressDialog!=null&&mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				// A non-null response with response_code 0 counts as success and closes the
				// screen. A null result or any other code keeps the screen open with a failure
				// toast.
				if (result!=null&&result.getResponse_code()==0) {
					Toast.makeText(FeedBackActivity.this, "反馈成功！", Toast.LENGTH_SHORT).show();
					finish();
				} else{
					Toast.makeText(FeedBackActivity.this, "反馈失败！", Toast.LENGTH_SHORT).show();
				}
			}
        }	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still open when the activity is destroyed, so it is not left
		// attached to a window that no longer exists.
		if (mProgressDialog!=null) {
			mProgressDialog.dismiss();
		}
	}
	
}
