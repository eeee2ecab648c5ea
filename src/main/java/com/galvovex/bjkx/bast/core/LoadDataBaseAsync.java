/*
 * Base for background loads that show a modal loading dialog. onPreExecute opens an indeterminate
 * ProgressDialog and onPostExecute closes it, while subclasses supply doInBackground. A subclass
 * that overrides onPostExecute needs to call super so the dialog is dismissed.
 */
package com.galvovex.bjkx.bast.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

public abstract class LoadDataBaseAsync extends AsyncTask<Void, Void, AsyncTaskResult> {
    public Context mContext;
    public ProgressDialog dialog;
    public String flag;
    /**
     * True unless the boolean constructor turns it off; when it is false, no dialog is created or
     * dismissed.
     */
    boolean isShowLoading = true;
    public String showLoadingInfo;
    
    public LoadDataBaseAsync(Context context,String flag){
        this.mContext = context;
        this.flag = flag;
    }
    public LoadDataBaseAsync(Context context,String showLoadingInfo,String flag){
        this.mContext = context;
        this.showLoadingInfo = showLoadingInfo;
        this.flag = flag;
    }
    public LoadDataBaseAsync(Context context,boolean isShowLoading,String flag){
        this.mContext = context;
        this.isShowLoading = isShowLoading;
        this.flag = flag;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(AsyncTaskResult result) {
        if (isShowLoading) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isShowLoading) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            String s = showLoadingInfo;
            // Falls back to a default loading message when none was given.
            if(TextUtils.isEmpty(s)){
                 s = "数据加载中...";
            }
            dialog = ProgressDialog.show(mContext, "", s, true, true);
            // Cancelling the dialog, for example with the back key, cancels the task with
            // interruption, so onCancelled runs instead of onPostExecute.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        
                @Override
                public void onCancel(DialogInterface dialog) {
                    LoadDataBaseAsync.this.cancel(true);
                    dialog.dismiss();
                }
            });
            // Touches outside the dialog do not close it; only the cancel path above does.
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

}
