/*
 * Reads an rsp-style document with a pull parser and copies the text of the code, img, limit1,
 * durl1, limit2, durl2 and info elements into an XmlRsp. The loop keeps the name of the latest
 * start tag in currentTag, and each TEXT event is routed by that name. An end tag clears the name,
 * so only text that directly follows an opening tag is stored. Names match without regard to case,
 * and a later occurrence of an element overwrites an earlier one. Failures are rethrown as
 * RuntimeException.
 */
package com.galvovex.bjkx.bast.xmlparser;

import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.xmlparser.data.XmlRsp;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RspTypeXmlParser extends XmlParser {
	private final String TAG_RSP = "rsp";
	private final String TAG_INFO = "info";
	private final String TAG_CODE = "code";
	private final String TAG_CONTENTID = "contentid";
	private final String TAG_GROUPCODE = "groupcode";
	private final String TAG_SONGNAME  = "songname";
	private final String TAG_SINGER  = "singer";
	private final String TAG_IMG = "img";
	private final String TAG_LIMIT1 = "limit1";
	private final String TAG_POINT = "point";
    private final String TAG_LIKE  = "like";
	private final String TAG_FILESIZE1 = "filesize1";
	private final String TAG_DURL1 = "durl1";
	private final String TAG_LIMIT2 = "limit2";
	private final String TAG_FILESIZE2 = "filesize2";
	private final String TAG_DURL2 = "durl2";
	private final String TAG_LIMIT3 = "limit3";
	private final String TAG_FILESIZE3 = "filesize3";
	private final String TAG_DURL3 = "durl3";
	private final String TAG_LRC = "img";
	
	@Override
	public XmlRsp parse(InputStream is) {
		try {
			if (is == null) {
				throw new RuntimeException();
			}
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			// A null encoding leaves it to the parser to work out the encoding from the stream.
			xpp.setInput(is, null);
			XmlRsp response = new XmlRsp();
			int eventType = xpp.getEventType();
			
			// Holds the name of the last start tag, or an empty string after an end tag.
			String currentTag = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String currentTag2 = xpp.getName();
					// Saved so that the TEXT event that follows can be matched to this element.
					currentTag = currentTag2;
					Log.i("---xml currentTag = " + currentTag2);
					if (currentTag2.equalsIgnoreCase(TAG_RSP)) {
						if (currentTag2.equalsIgnoreCase(TAG_CODE)) {
								String code = xpp.getText();
							    response.setCode(code);
						}else if (currentTag2.equalsIgnoreCase(TAG_IMG)) {
								String img = xpp.getText();
						        response.setImg(img);
						}else if (currentTag2.equalsIgnoreCase(TAG_LIMIT1)) {
								String limit1 = xpp.getText();
						        response.setLimit1(limit1);
						}else if (currentTag2.equalsIgnoreCase(TAG_DURL1)) {
								String durl1 = xpp.getText();
						        response.setDurl1(durl1);
						}else if (currentTag2.equalsIgnoreCase(TAG_LIMIT2)) {
								String limit2 = xpp.getText();
						        response.setLimit2(limit2);
						}else if (currentTag2.equalsIgnoreCase(TAG_DURL2)) {
								String durl2 = xpp.getText();
						        response.setDurl2(durl2);
						}else if (currentTag2.equalsIgnoreCase(TAG_INFO)) {
							String info = xpp.getText();
					        response.setInfo(info);
					    }
					}
				} else if (eventType == XmlPullParser.TEXT) {
					// Text is kept only when it is non-null, non-empty and not exactly a single
					// newline; other whitespace, such as a newline followed by spaces, still
					// passes and is stored.
					if (currentTag.equalsIgnoreCase(TAG_CODE)) {
						String code = xpp.getText();
						if (code != null)
							if (code.length() > 0)
								if (!code.equals("\n"))
									response.setCode(code);
					}
					else if (currentTag.equalsIgnoreCase(TAG_IMG)) {
						String img = xpp.getText();
						if (img != null)
							if (img.length() > 0)
								if (!img.equals("\n"))
									response.setImg(img);
					}
					else if (currentTag.equalsIgnoreCase(TAG_LIMIT1)) {
						String limit1 = xpp.getText();
						if (limit1 != null)
							if (limit1.length() > 0)
								if (!limit1.equals("\n"))
									response.setLimit1(limit1);
					}
					else if (currentTag.equalsIgnoreCase(TAG_DURL1)) {
						String durl1 = xpp.getText();
						if (durl1 != null)
							if (durl1.length() > 0)
								if (!durl1.equals("\n"))
									response.setDurl1(durl1);
					}
					else if (currentTag.equalsIgnoreCase(TAG_LIMIT2)) {
						String limit2 = xpp.getText();
						if (limit2 != null)
							if (limit2.length() > 0)
								if (!limit2.equals("\n"))
									response.setLimit2(limit2);
					}
					else if (currentTag.equalsIgnoreCase(TAG_DURL2)) {
						String durl2 = xpp.getText();
						if (durl2 != null)
							if (durl2.length() > 0)
								if (!durl2.equals("\n"))
									response.setDurl2(durl2);
					}
					else if (currentTag.equalsIgnoreCase(TAG_INFO)) {
						String info = xpp.getText();
						if (info != null)
							if (info.length() > 0)
								if (!info.equals("\n"))
									response.setInfo(info);
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// After an end tag, text before the next element matches no known tag and is
					// not stored.
					currentTag = "";
				}
				// Unlike nextToken, next merges adjacent text and skips comments, so an element's
				// text normally arrives as one TEXT event.
				eventType = xpp.next();
			}

			return response;
		} catch (Exception e) {
			// Any failure, including the null check above, is printed and then rethrown wrapped in
			// a RuntimeException.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
