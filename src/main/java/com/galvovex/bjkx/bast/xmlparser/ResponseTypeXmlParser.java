/*
 * Reads a server response document with a pull parser and maps it into an XmlResponse. Attributes
 * of a response element fill the top-level fields, and each item element becomes an
 * XmlResponseItem. The time and free elements set the polling interval and the free-time flag.
 * Only start tags are acted on; they are matched by name without regard to case and wherever they
 * sit in the tree, so a repeated response, time or free element overwrites earlier values. Items
 * are gathered in a local list and attached once the document ends. Any failure, including a bad
 * number or a null stream, surfaces as an unchecked RuntimeException.
 */
package com.galvovex.bjkx.bast.xmlparser;

import android.text.TextUtils;

import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.xmlparser.data.XmlResponse;
import com.galvovex.bjkx.bast.xmlparser.data.XmlResponseItem;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ResponseTypeXmlParser extends XmlParser {
	/**
	 * Passed to setInput as the character encoding of the stream.
	 */
	public static final String CACHE_HTML_ENCODING = "UTF-8";
	
	
	private final String TAG_RESPONSE = "response";
	private final String TAG_ITEM = "item";
	private final String TAG_TIME = "time";
	private final String TAG_FREE = "free";
	
	private final String ATTR_SHOW_INFO = "show_info";
	private final String ATTR_PHONE_NUMBER = "phoneNum";
	private final String ATTR_RESULT = "result";
	private final String ATTR_TIME = "time";
	private final String ATTR_NAME = "name";
	private final String ATTR_PRODUCT_ID = "productId";
	private final String ATTR_PRODUCT_NAME = "productName";
	private final String ATTR_MSG_ID = "msgId";
	private final String ATTR_HREF = "href";
	private final String ATTR_VALUE = "value";
	private final String ATTR_UID = "user_id";
	private final String ATTR_FILE_SIZE = "filesize";
	private static final String ATTR_IMAGEPATH = "imgUrl";
	private final String ATTR_SKIN_ID = "SkinId";
	private final String ATTR_BID = "bid";
	private final String ATTR_PT = "pt";
	private final String ATTR_REPEAT = "repeat";
	private final String ATTR_POINT = "point";
	private final String ATTR_VTYPE = "vType";
	private final String ATTR_USER_MOBILE = "user_mobile";
	private final String ATTR_UC_ID = "uc_id";
	private final String ATTR_USER_NAME = "user_name";
	private final String ATTR_TONE_OPEN = "tone_open";
	private final String ATTR_MEMBER_LEVEL = "member_level";
	private final String ATTR_USER_PROVINCE = "user_province";
	private final String ATTR_DOWN_URL = "down_url";
	private final String ATTR_COMMENT_LIST = "comment_list";
	private final String ATTR_DOGGERELURL = "doggerelDetailUrl";
	
	private final String ATTR_PROTRAIT = "protrait";
	private final String ATTR_TITLE    = "title";
	private final String ATTR_UPDATE_TYPE = "updateType";
	private final String ATTR_INFO     = "info";
	public final static String ATTR_PICURL = "picUrl";
	
	 public static final String ATTR_NICKNAME = "nickName";	
	 
	@Override
	@SuppressWarnings("unused")
	public XmlResponse parse(InputStream is) {
		try {
			// A null stream is rejected here, but the catch below wraps this exception too, so
			// callers see a RuntimeException whose cause is a bare RuntimeException.
			if (is == null) {
				throw new RuntimeException();
			}
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

			XmlPullParser xpp = factory.newPullParser();
			
			xpp.setInput(is, CACHE_HTML_ENCODING);
			XmlResponse response = new XmlResponse();
			// Right after setInput the event is START_DOCUMENT, so the loop starts before the
			// first tag.
			int eventType = xpp.getEventType();
			ArrayList<XmlResponseItem> items = new ArrayList<XmlResponseItem>();
			while (eventType != XmlPullParser.END_DOCUMENT) {
			    if (eventType == XmlPullParser.START_TAG) {
			        String currentTag = xpp.getName();
			        Log.i("---xml currentTag = " + currentTag);
			        // Attributes are read without a namespace, and a missing one calls its setter
			        // with null; result and user_id are the exceptions and are only set when
			        // present.
			        if (currentTag.equalsIgnoreCase(TAG_RESPONSE)) {
			            response.setShow_info(xpp.getAttributeValue(null, ATTR_SHOW_INFO));
			            response.setPhoneNumber(xpp.getAttributeValue(null, ATTR_PHONE_NUMBER));
			            
			            String result = xpp.getAttributeValue(null, ATTR_RESULT);
			            if (result != null) {
			            	// A result that is present but not numeric, such as result="ok",
			            	// throws NumberFormatException and aborts the whole parse.
			            	response.setResponse_code(Integer.parseInt(result));
			            }
			            
			            String uid = xpp.getAttributeValue(null, ATTR_UID);
			            if(uid != null){
			            	response.setUid(uid);
			            }			            
			            response.setDownUrl(xpp.getAttributeValue(null, ATTR_DOWN_URL));
			            response.setUserMobile(xpp.getAttributeValue(null, ATTR_USER_MOBILE));
			            response.setUcId(xpp.getAttributeValue(null, ATTR_UC_ID));
			            
			            // The user name comes from the nickName attribute.
			            response.setUserName(xpp.getAttributeValue(null, ATTR_NICKNAME));
			            
			            response.setToneOpen(xpp.getAttributeValue(null, ATTR_TONE_OPEN));	

			            response.setMemberLevel(xpp.getAttributeValue(null, ATTR_MEMBER_LEVEL));
			            response.setUserProvince(xpp.getAttributeValue(null, ATTR_USER_PROVINCE));
			            response.setBid(xpp.getAttributeValue(null, ATTR_BID));
			            response.setImgpath(xpp.getAttributeValue(null, ATTR_PICURL));
			            
			            System.out.println("AA");
			        } else if (currentTag.equalsIgnoreCase(TAG_ITEM)) {
			            // Each item element becomes one entry in items, in document order; the
			            // parent element is not checked, so a nested item is collected the same
			            // way.
			            XmlResponseItem item = new XmlResponseItem();
			            item.setMsgId(xpp.getAttributeValue(null, ATTR_MSG_ID));
			            item.setPaperTitle(xpp.getAttributeValue(null, ATTR_NAME));
			            // href feeds both the paper URL here and the download URL further down.
			            item.setPaperUrl(xpp.getAttributeValue(null, ATTR_HREF));
			            item.setProductId(xpp.getAttributeValue(null, ATTR_PRODUCT_ID));
			            item.setProductName(xpp.getAttributeValue(null, ATTR_PRODUCT_NAME));
			            item.setPubTime(xpp.getAttributeValue(null, ATTR_TIME));
			            
			            String doggerelDetailUrl = xpp.getAttributeValue(null, ATTR_DOGGERELURL);
			            item.setDoggerelDetailUrl(xpp.getAttributeValue(null, ATTR_DOGGERELURL));
			            
			            String protrait = xpp.getAttributeValue(null, ATTR_PROTRAIT);
			            item.setProtrait(xpp.getAttributeValue(null, ATTR_PROTRAIT));
	        			
			            item.setInfo(xpp.getAttributeValue(null, ATTR_INFO));
	        			
	        			
	        			String s_filesize = xpp.getAttributeValue(null, ATTR_FILE_SIZE);
	        			// filesize is parsed only when it is non-empty, so an absent or empty
	        			// attribute leaves the item's default; a value like "12kb" throws and
	        			// fails the parse.
	        			if (!TextUtils.isEmpty(s_filesize)) {
	        				long filesize = Long.parseLong(s_filesize);
	        				item.setFileSize(filesize);
	        			}
	        			
	        			item.setTitle(xpp.getAttributeValue(null, ATTR_TITLE));
	        			
	        			String updateType = xpp.getAttributeValue(null, ATTR_UPDATE_TYPE);
			            // Only null is skipped here, so an empty updateType still reaches parseInt
			            // and throws.
			            if (updateType != null) {
			            	item.setUpdateType(Integer.parseInt(updateType));
			            }
	        			
	        			item.setDownloadUrl(xpp.getAttributeValue(null, ATTR_HREF));
			            String skinSt = xpp.getAttributeValue(null, ATTR_SKIN_ID);
			            // A missing or empty SkinId sets 0 explicitly instead of leaving the field
			            // untouched.
			            if (TextUtils.isEmpty(skinSt)) {
			            	item.setSkinId(0);
			            } else {
			            	item.setSkinId(Integer.parseInt(skinSt));
			            }
			            
			            // pt, repeat and point follow the same rule: each is set only when
			            // non-empty, and a non-numeric value aborts the parse.
			            String pt = xpp.getAttributeValue(null, ATTR_PT);
			            if (!TextUtils.isEmpty(pt)) {
			               item.setPt(Integer.parseInt(pt));
			            }
			            
			            String repeat = xpp.getAttributeValue(null, ATTR_REPEAT);
			            if (!TextUtils.isEmpty(repeat)) {
			               item.setRepeat(Integer.parseInt(repeat));
			            }
			            
			            String point = xpp.getAttributeValue(null, ATTR_POINT);
			            if (!TextUtils.isEmpty(point)) {
			               item.setPoint(Integer.parseInt(point));
			            }
			            Log.d("*********************pt = " + pt + ", repeat = " + repeat +
			            		", point = " + point);
			            
			            
			            item.setvType(xpp.getAttributeValue(null, ATTR_VTYPE));
			            
			            items.add(item);
			        } else if (currentTag.equalsIgnoreCase(TAG_TIME)) {
			            // The value attribute of the time element is the interval, parsed as a
			            // long; value="300" sets 300, and an empty value keeps the earlier
			            // interval.
			            String s_filesize = xpp.getAttributeValue(null, ATTR_VALUE);
	        			if (!TextUtils.isEmpty(s_filesize)) {
	        				long interval = Long.parseLong(s_filesize);
	        				response.setInterval(interval);
	        			}
	            } else if (currentTag.equalsIgnoreCase(TAG_FREE)) {
	        			String free = xpp.getAttributeValue(null, ATTR_VALUE);
	        			Log.i("---xml free = " + free);
	        			// Any non-empty value counts as free, so value="0" and value="false" both
	        			// set true; only a missing or empty value sets false.
	        			if (!TextUtils.isEmpty(free)) {
	        				response.setInFreeTime(true);
	        			} else {
	        				response.setInFreeTime(false);
	        			}
	            }
			    }
			    // nextToken also reports comments, whitespace and other tokens, and these fall
			    // through untouched because only START_TAG is handled.
			    eventType = xpp.nextToken();
			}
			
			// This is set once after the loop, so an input with no item elements still gets an
			// empty list.
			response.setElements(items);
			return response;
		} catch (Exception e) {
			// The trace is printed and the exception is wrapped as unchecked, so parse never
			// throws a checked exception.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
