/*
 * Downloads one URL to a local file, can show a horizontal progress dialog, and reports the saved
 * path to a listener. doInBackground calls download, which checks the HTTP status and content
 * length, writes the body to the path from buildCachedFilePath and publishes byte counts.
 * onProgressUpdate turns those counts into dialog progress and broadcasts. onPostExecute dismisses
 * the dialog and notifies the listener on success. When no directory is given, it is fixed to the
 * cache directory on first use.
 */
package com.galvovex.bjkx.bast.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.net.ConnectionException;
import com.galvovex.bjkx.bast.net.NetConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.InvalidAlgorithmParameterException;

public class DownLoadFileAsyncTask extends AsyncTask<String, Integer, AsyncTaskResult>
{

    private int mUpdateTimes;
    private String mFileName;
    /**
     * Directory for the saved file; buildCachedFilePath fills it with the app cache directory when
     * it is empty.
     */
    private String mCachePath;

    private ProgressDialog mProgress = null;

    private Context mContext;

    private onDownloadFinishedListener mListener;

    private boolean mShowProgress = true;

    /**
     * Receives the local path after a successful download; it is not called on failure.
     */
    public static interface onDownloadFinishedListener
    {
        public void onDownloadFinished(String localFile);
    }

    public DownLoadFileAsyncTask(Context context)
    {
        mContext = context;
        // The dialog starts with a maximum of 100. When progress is shown, download replaces this
        // with the content length before reading the first chunk.
        mProgress = new ProgressDialog(mContext);
        mProgress.setCancelable(false);
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.setIndeterminate(false);
        mProgress.setMax(100);
    }

    public void setFinishedListener(onDownloadFinishedListener l)
    {
        mListener = l;
    }

    public void setShowProgressDialog(boolean whether)
    {
        mShowProgress = whether;
    }

    public void setTitle(String title)
    {
        if (mProgress != null)
            mProgress.setTitle(title);
    }

    public void setMessage(String msg)
    {
        if (mProgress != null)
            mProgress.setMessage(msg);
    }

    /**
     * set the cache dir if bothered. bad thing: there is no lock
     * 
     * @param s cached dir absolute path.
     */
    public void setCachePath(String s)
    {
        mCachePath = s;
    }

    /**
     * set the save file name if bothered.
     * 
     * @param name saved file name.
     */
    public void setSaveFileName(String name)
    {
        mFileName = name;
    }

    /**
     * Sends an Intent with a fixed action and no extras through the task's Context.
     */
    private void sendBroadcast() {
        Intent i = new Intent();  
        i.setAction("com.wefound.epaper.magazine.action.client.upgrade");   
        mContext.sendBroadcast(i);   
    }

    @Override
    protected AsyncTaskResult doInBackground(String... params)
    {
        // A call without a URL fails at once, without touching the network.
        if (params.length < 1)
        {
            return new AsyncTaskResult(false, new InvalidAlgorithmParameterException("params less than 1"));
        }

        String url = params[0];
        // Only these three exception types become failure results; any other exception thrown by
        // download is not caught here.
        try
        {
            download(url);
        }
        catch (InvalidAlgorithmParameterException e)
        {
            return new AsyncTaskResult(false, e);
        }
        catch (IOException e)
        {
            return new AsyncTaskResult(false, e);
        }
        catch (ConnectionException e)
        {
            return new AsyncTaskResult(false, e);
        }
        // Also reached when the task is cancelled mid-download. AsyncTask then calls onCancelled
        // instead of onPostExecute, so the listener is not told.
        return new AsyncTaskResult(true);
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        super.onProgressUpdate(values);
        if (mShowProgress && mProgress != null)
        {
            int max = mProgress.getMax();
            // values[0] is the number of bytes written and max is the content length, so per is a
            // percentage: 2500 of 10000 gives 25.
            int per = (values[0] * 100) / max;
            mProgress.setProgress(values[0]);
            mProgress.setSecondaryProgress(per);
            // show is called on every update, so the dialog first appears with the first published
            // progress.
            mProgress.show();
            // A broadcast is sent when the percentage is a multiple of 5, such as 0, 25 or 100. It
            // can repeat for the same value across several updates.
            if (per % 5 == 0) {
                sendBroadcast();
            }
        }
    }

    @Override
    protected void onPostExecute(AsyncTaskResult result)
    {
        super.onPostExecute(result);
        if (mProgress != null && mProgress.isShowing())
            mProgress.dismiss();

        if (mListener != null)
        {
            // The path is rebuilt from the same directory and name that download used.
            if (result.isSuccess())
                mListener.onDownloadFinished(buildCachedFilePath());
        }
    }

    private void download(String url) throws IOException, ConnectionException, InvalidAlgorithmParameterException
    {
        // Sets the default name here, before buildCachedFilePath uses it both for writing and in
        // onPostExecute.
        if (TextUtils.isEmpty(mFileName))
        {
            // 默认的名称
            mFileName = "download.temp";
        }
        NetConnection net = new NetConnection(mContext);

        HttpURLConnection conn = net.requestURLConnection(url);
        int respCode = conn.getResponseCode();
        // Only 2xx codes are saved; any other code is logged and reported as a failure.
        if (respCode / 100 == 2)
        {
            InputStream is = conn.getInputStream();
            long fileSize = conn.getContentLength();
            // A missing or zero length, reported as -1 or 0, fails the download, so a response
            // without a Content-Length cannot be saved.
            if (fileSize <= 0)
            {
                throw new ConnectionException("Unknow file size");
            }

            if (is == null)
            {
                throw new ConnectionException("InputStream is null");
            }
            if (mShowProgress)
                publishProgress(new Integer[] { new Integer(0) });

            String saveFilePath = buildCachedFilePath();
            File file = new File(saveFilePath);
            if (file.exists())
            {
                file.delete();
            }
            FileOutputStream fos = new FileOutputStream(file);
            int finishedSize = 0;
            // The dialog maximum becomes the byte count, so setProgress in onProgressUpdate takes
            // raw byte counts.
            if (mShowProgress)
                if (mProgress != null)
                    if (fileSize > 0)
                        mProgress.setMax((int) fileSize);
            int len = 0;
            int num = 0;
            // Starts at 0, so when mUpdateTimes is above 0 the first chunk is always published.
            int nextUpSize = num;
            byte[] buffer = new byte[1024];
            // With mUpdateTimes above 0, progress is published about that many times, every
            // fileSize / mUpdateTimes bytes; for 10000 bytes and 4 updates, at 0, 2500, 5000 and
            // 7500. Otherwise every buffer is published.
            // A cancelled download stops at the next buffer, and the partial file stays on disk.
            while (!isCancelled() && (len = is.read(buffer)) > 0)
            {
                fos.write(buffer, 0, len);
                finishedSize += len;
                if (mShowProgress)
                {
                    if (mUpdateTimes > 0)
                    {
                        if (finishedSize >= nextUpSize)
                        {
                            publishProgress(new Integer[] { finishedSize });
                            nextUpSize = (int) (nextUpSize + fileSize / mUpdateTimes);
                        }
                    }
                    else
                    {
                        publishProgress(new Integer[] { finishedSize });
                    }
                }
            }
            is.close();
            fos.close();
        }
        else
        {
            Log.e("Bad respose code:" + String.valueOf(respCode));
            throw new ConnectionException("Bad respose code:" + respCode);
        }
    }

    private String buildCachedFilePath()
    {
        if (TextUtils.isEmpty(mCachePath))
        {
            File cacheDir = mContext.getCacheDir();
            mCachePath = cacheDir.getAbsolutePath();
        }
        StringBuilder sbTmp = new StringBuilder();
        sbTmp.append(mCachePath);
        // Adds a separator only when it is missing: directory a/b and name x give a/b/x, and so do
        // a/b/ and x.
        if (!mCachePath.endsWith("/"))
        {
            sbTmp.append("/");
        }
        sbTmp.append(mFileName);
        return sbTmp.toString();
    }
}
