/*
 * Queues finished download tasks together with a result code and reports each one to a statistics
 * service by HTTP GET, in the order they were added. addReportTask appends the task to a list and
 * stores its code in a table keyed by the task, then drains the queue on the calling thread.
 * startReportQueue takes the head, builds a URL whose form depends on whether it is a magazine or
 * a music task, sends it through makeReport, removes the head from both collections and calls
 * itself again until the list is empty. Each look at the list and table happens while holding one
 * shared lock object.
 */
package com.galvovex.bjkx.bast.mag;

import android.content.Context;
import android.text.TextUtils;

import com.galvovex.bjkx.bast.download.task.MagazineXebTask;
import com.galvovex.bjkx.bast.download.task.MusicFileTask;
import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.net.ConnectionException;
import com.galvovex.bjkx.bast.net.NetConnection;
import com.galvovex.bjkx.bast.xmlparser.IXmlParser;
import com.galvovex.bjkx.bast.xmlparser.ResponseTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;
import com.galvovex.bjkx.bast.xmlparser.data.XmlPage;
import com.galvovex.bjkx.bast.xmlparser.data.XmlResponse;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class MagStatReportManager {

	private Context mContext;
	private List<Cache> mReportList;
	/**
	 * Action code for each queued task, read when the result parameter is built; putting the same
	 * task twice keeps only the latest code.
	 */
	private Hashtable<Cache, Integer> mReportHashtable;
	private Object lock = new Object();

	/**
	 * Codes a caller can pass as the action; the value is copied unchanged into the result
	 * parameter.
	 */
	public static final int STAT_SUCCESS = 0;
	public static final int STAT_FAILURE = 1;

	public MagStatReportManager(Context context) {
		mContext = context;
		mReportList = new LinkedList<Cache>();
		mReportHashtable = new Hashtable<Cache, Integer>();
	}

	/**
	 * The null checks recreate either collection if it is missing. The add and put happen under
	 * the same lock, so the drain never sees a task without its code.
	 */
	public void addReportTask(Cache task, int action) {
		if (mReportList == null) {
			mReportList = new LinkedList<Cache>();
		}
		if (mReportHashtable == null) {
			mReportHashtable = new Hashtable<Cache, Integer>();
		}

		synchronized (lock) {
			mReportList.add(task);
			mReportHashtable.put(task, action);
		}
		
		startReportQueue();
	}

	private void startReportQueue() {
		synchronized (lock) {
			// An empty list ends the recursion, and clearing the table drops any codes left
			// behind.
			if (mReportList.isEmpty()) {
				mReportHashtable.clear();
				return;
			}

			Cache cache = mReportList.get(0);
			StringBuilder sbUrl = null;
			if (cache != null && cache instanceof MagazineXebTask) {
				MagazineXebTask task = (MagazineXebTask) cache;
				// The reported name is the part after the last slash. A name ending in xebt loses
				// its last character, so /d/a.xebt is reported as a.xeb.
				String name = task.getFilePath().substring(task.getFilePath().lastIndexOf('/') + 1);
				if (name.endsWith("xebt")) {
					name = name.substring(0, name.length() - 1);
				}
				sbUrl = new StringBuilder();
				sbUrl.append("http://stats.example//dss");
				sbUrl.append("/mncp/dss/stat_rep.do");
				sbUrl.append("?type=");
				sbUrl.append(1);
				sbUrl.append("&name=");
				sbUrl.append(name);
				sbUrl.append("&productId=");
				sbUrl.append(task.getProductId());
				sbUrl.append("&msgId=");
				sbUrl.append(task.getId());
				sbUrl.append("&result=");
				sbUrl.append(mReportHashtable.get(task));
				// rd=1 is appended for any repeat value other than 1.
				if (task.getRepeat() != 1) {
					sbUrl.append("&rd=1");
				}
			} else if (cache != null && cache instanceof MusicFileTask) {
				MusicFileTask task = (MusicFileTask) cache;
				sbUrl = new StringBuilder();
				sbUrl.append("http://stats.example//dss");
				sbUrl.append("/mncp/dss/mdl_rep.do");
				sbUrl.append("?contentid=");
				sbUrl.append(task.getContentid());
				sbUrl.append("&type=");
				sbUrl.append(task.getType());
				sbUrl.append("&result=");
				sbUrl.append(mReportHashtable.get(task));
			}

			try {
				// If the head is neither task type, sbUrl stays null and TextUtils.isEmpty treats
				// null as empty, so no request is sent but the head is still removed.
				if (!TextUtils.isEmpty(sbUrl)) {
					boolean succeed = makeReport(sbUrl.toString());
					Log.e("--------------Report = " + succeed + " url = " + sbUrl);
				}
				// The head is removed whatever the report returned, so one failed request does not
				// hold up the rest.
				mReportHashtable.remove(mReportList.get(0));
				mReportList.remove(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		// The recursive call runs outside the synchronized block, so other threads can add tasks
		// between items; each remaining item adds one stack frame.
		startReportQueue();
	}

	/**
	 * Sends a report request and parses the server response.
	 * 
	 * @param url
	 * @return true if the response code is not 1
	 */
	private boolean makeReport(String url) {
		// Any exception while opening the stream or parsing gives false. Only a parsed response
		// whose code is not 1 makes the result true.
		boolean result = false;
		NetConnection nc = new NetConnection(mContext);
		InputStream is = null;
		try {
			is = nc.requestGetInputStream(url);
		} catch (ConnectionException e1) {
			return result;
		} catch (Exception e1) {
			e1.printStackTrace();
			return result;
		}

		IXmlParser xmlParser = new ResponseTypeXmlParser();
		XmlObject xmlObject = null;
		try {
			xmlObject = xmlParser.parse(is);
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}

		if (xmlObject != null) {
			if (xmlObject instanceof XmlPage || xmlObject instanceof XmlResponse) {
				XmlResponse data = (XmlResponse) xmlObject;
				if (data.getResponse_code() != 1) {
					result = true;
				}
			}
		}

		return result;
	}

}
