// Stand-in for afinal's HTTP client (afinal is served by no registry here): real requests over
// HttpURLConnection, sent in the background, with the callback run on the main thread.
package net.tsz.afinal;

import android.os.AsyncTask;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

	public static String getUrlWithQueryString(String url, AjaxParams params) {
		if (params == null) {
			return url;
		}
		String query = params.getParamString();
		if (query.length() == 0) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + query;
	}

	/** A GET of url with params as its query; null headers are left out. */
	public void get(final String url, final Header[] headers, final AjaxParams params,
			final AjaxCallBack<String> callBack) {
		new AsyncTask<Void, Long, Object>() {
			private int errorNo;

			@Override
			protected void onPreExecute() {
				callBack.onStart();
			}

			@Override
			protected Object doInBackground(Void... v) {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(getUrlWithQueryString(url, params))
							.openConnection();
					if (headers != null) {
						for (Header h : headers) {
							if (h != null) {
								conn.setRequestProperty(h.getName(), h.getValue());
							}
						}
					}
					errorNo = conn.getResponseCode();
					if (errorNo >= 300) {
						throw new IOException(errorNo + " " + conn.getResponseMessage());
					}
					long count = conn.getContentLength();
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
						publishProgress(count, (long) out.size());
					}
					in.close();
					return new String(out.toByteArray(), "UTF-8");
				} catch (IOException e) {
					return e;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}

			@Override
			protected void onProgressUpdate(Long... values) {
				callBack.onLoading(values[0], values[1]);
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof String) {
					callBack.onSuccess((String) result);
				} else {
					Throwable t = (Throwable) result;
					callBack.onFailure(t, errorNo, String.valueOf(t.getMessage()));
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
