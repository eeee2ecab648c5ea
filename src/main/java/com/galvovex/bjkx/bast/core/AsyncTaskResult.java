package com.galvovex.bjkx.bast.core;

import android.graphics.Bitmap;

import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;

/**
 * What a background task hands back to the UI thread: whether it succeeded, the exception of a
 * failure, and what it loaded. The cache file name also carries a list's type or category.
 */
public class AsyncTaskResult {
	/**
	 * The constructors set only success and exception. xmlObject, cacheFileName and bitmap start
	 * null until the task sets them.
	 */
	private boolean success;
	private Exception exception;
	private XmlObject xmlObject;
	private String cacheFileName;
	private Bitmap bitmap;

	public AsyncTaskResult(boolean success) {
		this.success = success;
	}

	public AsyncTaskResult(boolean success, Exception exception) {
		this.success = success;
		this.exception = exception;
	}

	public boolean isSuccess() {
		return success;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public XmlObject getXmlObject() {
		return xmlObject;
	}

	public void setXmlObject(XmlObject xmlObject) {
		this.xmlObject = xmlObject;
	}

	public String getCacheFileName() {
		return cacheFileName;
	}

	public void setCacheFileName(String cacheFileName) {
		this.cacheFileName = cacheFileName;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
