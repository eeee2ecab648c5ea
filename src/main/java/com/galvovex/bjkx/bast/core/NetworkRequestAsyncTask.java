/*
 * Fetches a URL on a background thread and parses the response as XML. The parser, page or
 * response, is chosen by the type given to the constructor, and the outcome is wrapped in an
 * AsyncTaskResult for the handler on the UI thread. When showLoading is true, the constructor
 * shows a cancelable progress dialog at once, and onPostExecute or onCancelled dismisses it. A
 * network error, any other exception, a parse exception, or a null or unexpected parsed object
 * each yields a failed result instead of an exception.
 */
package com.galvovex.bjkx.bast.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.net.ConnectionException;
import com.galvovex.bjkx.bast.net.NetConnection;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.bast.xmlparser.IXmlParser;
import com.galvovex.bjkx.bast.xmlparser.PageTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.ResponseTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;
import com.galvovex.bjkx.bast.xmlparser.data.XmlPage;
import com.galvovex.bjkx.bast.xmlparser.data.XmlResponse;

import java.io.InputStream;

public class NetworkRequestAsyncTask extends AsyncTask<String, Void, AsyncTaskResult> {

    public static final int TYPE_PAGE = 1; //XmlPage 类型

    public static final int TYPE_RESPONSE = 2; //XmlResponse 类型

    private boolean showLoading = false;

    /**
     * Created only when showLoading is true and null otherwise, which is why both dismiss paths
     * check for null first.
     */
    private ProgressDialog mProgressDialog = null;

    private int type; //XmlPage类型 还是XmlResponse类型
    private Context context;

    /**
     * Receives the result in onPostExecute; when null, the result is dropped.
     */
    private IAsyncTaskHandler mHandler;

    /**
     * 构造函数
     * @param context 上下文环境
     * @param showLoading 是否显示正在加载框 如果为ture 显示提示 false 不显示提示
     */
    public NetworkRequestAsyncTask(Context context, IAsyncTaskHandler handler ,boolean showLoading, int type) {
        this.context = context;
        this.mHandler = handler;
        this.showLoading = showLoading;
        this.type = type;
        if (this.showLoading) {
            mProgressDialog = new ProgressDialog(this.context);
            // Cancelling the dialog only dismisses it; the task keeps running and the handler is
            // still called when it finishes.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage(context.getResources().getString(R.string.z_check_version_loading));
            mProgressDialog.show();
        }
    }


    @Override
    protected AsyncTaskResult doInBackground(String... params) {

        //得到url
        String url = params[0];
        NetConnection connection = new NetConnection(context);
        InputStream is;

        //请求
        try {
            is = connection.requestGetInputStream(url);
            is = Common.printInputStream(is);

        }catch (ConnectionException nec) {
            // A ConnectionException from the request is passed on unchanged inside the failed
            // result.
            nec.printStackTrace();
            return new AsyncTaskResult(false, nec);
        }catch (Exception e) {
            e.printStackTrace();
            // Any other failure is wrapped in a new ConnectionException with code 0.
            return new AsyncTaskResult(false, new ConnectionException(0));
        }

        //解析
        IXmlParser xmlParser;
        // Any type other than TYPE_PAGE selects the response parser, not just TYPE_RESPONSE.
        if (type == TYPE_PAGE) {
            xmlParser = new PageTypeXmlParser();
        }else {
            xmlParser = new ResponseTypeXmlParser();
        }

        XmlObject xmlObject = null;
        try {
            xmlObject = xmlParser.parse(is);

        }catch (Exception e) {
            // Parser exceptions are not printed; they map to the same 1016 failure as a null or
            // unexpected object.
            return new AsyncTaskResult(
                    false,
                    new ConnectionException(1016) //表明XMLpage错误
            );
        }
        AsyncTaskResult result;
        //解析结果
        if (xmlObject == null) {
            result = new AsyncTaskResult(
                    false,
                    new ConnectionException(1016) //表明XMLpage错误
            );
        }else {
            // Either data type is accepted whichever parser ran; only other XmlObject kinds fail.
            if (!(xmlObject instanceof XmlPage) && !(xmlObject instanceof XmlResponse)) {
                result = new AsyncTaskResult(
                        false,
                        new ConnectionException(1016) //表明XMLpage错误
                );
            }else {
                //成功就保持XmlPage
                result = new AsyncTaskResult(true);
                result.setXmlObject(xmlObject);
            }
        }


        return result;

    }



    @Override
    protected void onCancelled() {
        // On cancellation the dialog is closed but the handler is not called.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

    }

    @Override
    protected void onPostExecute(AsyncTaskResult result) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // The dialog is dismissed before the handler runs, so the handler can open its own UI.
        if (mHandler != null) {
            mHandler.handleResult(result);
        }

    }

}
