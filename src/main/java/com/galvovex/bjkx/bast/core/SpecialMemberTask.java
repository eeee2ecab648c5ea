/*
 * Runs one GET request off the main thread to activate a premium membership and reports the
 * outcome in a toast. The constructor shows a cancelable progress dialog at once. doInBackground
 * fetches and parses the XML reply from the URL given as the first execute argument. onPostExecute
 * closes the dialog and picks a message from the parsed response code, with a null response
 * standing for any failure along the way.
 */
package com.galvovex.bjkx.bast.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.net.ConnectionException;
import com.galvovex.bjkx.bast.net.NetConnection;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.bast.utils.ToastUtil;
import com.galvovex.bjkx.bast.xmlparser.IXmlParser;
import com.galvovex.bjkx.bast.xmlparser.ParserException;
import com.galvovex.bjkx.bast.xmlparser.ResponseTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.data.XmlResponse;

import java.io.InputStream;

/**
 * @category 开通特级会员任务
 */
public class SpecialMemberTask extends AsyncTask<String, Integer, XmlResponse> {
	Context mContext;
	/**
	 * Created and shown by the constructor and dismissed in onPostExecute.
	 */
	private ProgressDialog mProgressDialog;
	public SpecialMemberTask(Context mContext) {
		super();
		this.mContext = mContext;
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage(mContext.getResources().getString(R.string.loading));
		// Shown here rather than in onPreExecute, so the dialog appears as soon as the task object
		// is built, even before execute is called.
		mProgressDialog.show();
	}

	@Override
	protected XmlResponse doInBackground(String... params) {
		XmlResponse response = null;
		// Only the first argument is used; this line is outside the try, so calling execute with
		// no arguments throws here.
		String url = params[0];
    	NetConnection mConnection = new NetConnection(mContext);
    	try{
    		InputStream is = mConnection.requestGetInputStream(url);
    		is = Common.printInputStream(is);
    		IXmlParser xmlParser = new ResponseTypeXmlParser();
    		// A parse result that is not an XmlResponse fails the cast and lands in the generic
    		// catch, leaving response null.
    		response = (XmlResponse) xmlParser.parse(is);
    	}catch(ConnectionException e) {
    		e.printStackTrace();
    		Log.w("NetworkConnectionException occurs when execute load online news MsgType = " + e.getMsgType() + ", url = " + url);
    	} catch (ParserException e) {
    		e.printStackTrace();
    		Log.w("ParserException occurs when execute the download xml task!,  url = " + url);
    	} catch (Exception e) {
    		e.printStackTrace();
    		Log.w("Exception occurs when execute the download xml task!,  url = " + url);
    	}
		// Null after any caught failure; onPostExecute shows the failure message for it.
		return response;
	}
	
	@Override
	protected void onPostExecute(XmlResponse result) {
		super.onPostExecute(result);
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		if (result == null) {
			ToastUtil.ToastShort(mContext, "开通咪咕特级会员失败");
		} else {
			// Code 0 means success. Codes 4004, 2016 and 117 all get the message that no repeat
			// activation is needed, and every other code gets the failure message.
			if (result.getResponse_code() == 0) {
				ToastUtil.ToastShort(mContext, "开通咪咕特级会员成功");
			} else if(result.getResponse_code() == 4004 || result.getResponse_code() == 2016 || result.getResponse_code() == 117){
				ToastUtil.ToastShort(mContext, "你已经是咪咕特级会员，无需重复开通");
            }else {
				ToastUtil.ToastShort(mContext, "开通咪咕特级会员失败");
			}
		}
	}
}
