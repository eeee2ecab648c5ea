/*
 * Downloads an XML document from the URL given as the first execute argument, saves it to a file,
 * and can then parse the saved copy into an XmlPage. doInBackground runs its steps in order:
 * fetch, write to disk, parse, then check the response. It stops at the first failure. Every
 * outcome is packed by handlexcetionResult into an AsyncTaskResult that carries the file name, and
 * onPostExecute hands that result to the IAsyncTaskHandler. The directory and the parse flag are
 * read in the background, so set them before calling execute.
 */
package com.galvovex.bjkx.bast.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.net.ConnectionException;
import com.galvovex.bjkx.bast.net.NetConnection;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.bast.xmlparser.IXmlParser;
import com.galvovex.bjkx.bast.xmlparser.PageTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;
import com.galvovex.bjkx.bast.xmlparser.data.XmlPage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CacheXmlAsynTask extends AsyncTask<String, Integer, AsyncTaskResult> {
    
    private Context mContext;
    private IAsyncTaskHandler mHandler;
    private String mFileName;
    private boolean isParser;
    /**
     * Directory for the saved file; when it is null or empty, the app cache directory is used. The
     * constructor leaves it unset, so only setmFilePath supplies it.
     */
    private String mFilePath;
    public CacheXmlAsynTask(Context context,IAsyncTaskHandler handler,String fileName,boolean isParser){
        this.mContext = context;
        this.mHandler = handler;
        this.mFileName = fileName; 
        this.isParser = isParser;
    }
    
    
    @Override
    protected AsyncTaskResult doInBackground(String... params) {
        NetConnection connection = new NetConnection(mContext);
        InputStream is = null;
        try {
            // params[0] must be the URL. The stream returned by Common.printInputStream replaces
            // the network stream, and that returned stream is the one written to disk.
            Log.d("cache xml url = " + params[0]);
            is = connection.requestGetInputStream(params[0]);
            is = Common.printInputStream(is)  ;
        } catch (ConnectionException e) {
            e.printStackTrace();
            Log.w("NetworkConnectionException occurs when execute the download xml task! + MsgType = " + e.getMsgType());
            return handlexcetionResult(false, mFileName, null, null, e);
        }catch (Exception e) {
            e.printStackTrace();
            Log.w("Exception occurs when execute the download xml task!");
            return handlexcetionResult(false, mFileName, null, null, e);
        }
        
        // A null stream without an exception still fails, with a bare Exception, so the handler
        // gets a non-null exception on this path.
        if(is == null){
            Log.w("make the connection failure when load the xml");
            return handlexcetionResult(false, mFileName, null, null, new Exception());
        }
        StringBuilder sbCachePath = new StringBuilder();
        // Example: with no directory set and the name page.xml, the path is the cache directory,
        // the platform separator, then page.xml.
        if(TextUtils.isEmpty(mFilePath)){
            sbCachePath.append(mContext.getCacheDir().getAbsolutePath()).append(File.separator).append(mFileName) ;
        }else{
            sbCachePath.append(mFilePath).append(File.separator).append(mFileName) ;
        }
        
        try {
            File file= new File(sbCachePath.toString());
            Log.e("---------------save file "+mFileName+" file exists = " + file.exists());
            Log.e("---------------save file path = " + sbCachePath);
            // Any earlier copy is deleted and an empty file is created before writing, so only the
            // fresh download remains.
            if(file.exists()){
                file.delete();
                file =new File(sbCachePath.toString());
            }
            file.createNewFile();
            FileOutputStream  fos = new FileOutputStream(file);
            int len = 0;
            byte[] buffer = new byte[2048];
            // Copies in 2048-byte chunks until read returns 0 or -1.
            while((len=is.read(buffer))>0){
                fos.write(buffer, 0 , len);
            }
            fos.flush();
            fos.close();
            is.close();
            Log.e("--------after-------save file "+mFileName+" file exists = " + file.exists());
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("Exception occurs when save the cache xml file!");
            return handlexcetionResult(false, mFileName, null, null, e);
        }
        
        // When no parsing is asked for, success is reported with just the file name and no
        // XmlObject.
        if(!isParser){
            Log.e("---------Don't need parser = " + isParser);
            return handlexcetionResult(true, mFileName, null, null, null);
        }        
        XmlPage xmlPage = null;
        InputStream cacheIn = null;
        try {
            // Parses the saved file rather than the network stream, because the copy loop has
            // already read that stream to the end.
            cacheIn = new FileInputStream(sbCachePath.toString());
            IXmlParser xmlParser = new PageTypeXmlParser();
            xmlPage = (XmlPage) xmlParser.parse(cacheIn);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("Parser the xml failure when load the paper info");
            // A parse failure is reported as a ConnectionException built from the URL and code
            // 1016, not as the exception that was caught.
            return handlexcetionResult(false, mFileName, null, null, 
                    new ConnectionException(params[0], 1016));
        }finally{
            try {
                if (cacheIn != null) {
                    cacheIn.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        // A page whose isResponse is false counts as a failure, even though the file is already
        // saved.
        if(xmlPage == null || !xmlPage.isResponse()){
            Log.w("The response contains no data when load the subscribe enter entry category");
            return handlexcetionResult(false, mFileName, null, null, new Exception());
        }
        return handlexcetionResult(true, mFileName, xmlPage, null, null);
    }

    @Override
    protected void onPostExecute(AsyncTaskResult result) {
        super.onPostExecute(result);
        // Runs on the UI thread and forwards every result, success or failure, so mHandler must
        // not be null.
        mHandler.handleResult(result);
    }
    /**
     * Builds every result that doInBackground returns; this class always passes a null Bitmap.
     */
    private AsyncTaskResult handlexcetionResult(boolean isSuccess,String cacheFileName,XmlObject mXmlObject, Bitmap bmp,
            Exception e) {
        AsyncTaskResult result = new AsyncTaskResult(isSuccess);
        result.setCacheFileName(cacheFileName);
        result.setXmlObject(mXmlObject);
        result.setBitmap(bmp);
        result.setException(e);
        return result;
    }
    public boolean isParser() {
        return isParser;
    }
    public void setParser(boolean isParser) {
        this.isParser = isParser;
    }
    /**
     * @return the mFilePath
     */
    public String getmFilePath() {
        return mFilePath;
    }
    /**
     * @param mFilePath the mFilePath to set
     */
    public void setmFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

}
