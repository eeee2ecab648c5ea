/*
 * Parses an XHTML byte buffer with an XmlPull parser into a list of XebNaviNode navigation
 * entries. init stores the bytes and encoding, and fetch then walks the parse events in one pass.
 * Each a tag supplies a title and block_id, span text supplies the node text and description, and
 * an img outside an a supplies an image block id. A node is emitted when an h3 closes with title,
 * block id and text all set. The same pass fills the category list, the video subset and the
 * title-to-image-id map; fetchByCategroy and getCategoryList run fetch on demand, while
 * getVideoXebList and getIndexImgIdList return null until fetch has run.
 */
package com.galvovex.bjkx.bast.html;

import com.galvovex.bjkx.bast.log.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DefaultHtmlFetcherImpl implements IHtmlFetcher {

	private List<XebNaviNode> xebNavList = null;

	private List<String> categoryList = null;

	private List<XebNaviNode> videoXebList = null;

	private Map<String, String> mIndexImgId = null;

	private final String KEY_VIDEO_TITLE = "|视频";

	private final String TAG_A = "a";
	private final String TAG_H3 = "h3";
	private final String TAG_SPAN = "span";
	private final String TAG_IMG = "img";
	private final String ATTR_BLOCK_ID = "block_id";
	private final String ATTR_TITLE = "title";

	/**
	 * Nesting flags set on start tags and cleared on end tags: h3_a while inside an a, h3_a_span
	 * for a span inside it, h3_span for a span outside any a, and tag_span for any span. TEXT
	 * events use them to pick which field they overwrite.
	 */
	private boolean h3_a = false;
	private boolean h3_a_span = false;
	private boolean h3_span = false;
	private boolean tag_span = false;

	private byte[] initData = null;
	private String encoding = "UTF-8";

	/**
	 * Fields of the node being assembled. They are reset after each emitted node, except
	 * mSpanText, which carries over, and mImgIdString, which is cleared only once it is stored in
	 * the map.
	 */
	private String mTitle = null;
	private int mBlockid = -1;
	private String mText = null;
	private String mSpanText = null;
	private String mDescription = null;
	private String mImgIdString = null;

	public void init(byte[] data, String enc) {
		initData = data;
		encoding = enc;
	}

	public List<XebNaviNode> fetch() {
		try {

			// Each call creates fresh collections, so a second fetch replaces earlier results
			// instead of appending to them.
			xebNavList = new ArrayList<XebNaviNode>();
			videoXebList = new ArrayList<XebNaviNode>();
			categoryList = new ArrayList<String>();
			mIndexImgId = new HashMap<String, String>();

			ByteArrayInputStream bin = new ByteArrayInputStream(initData);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(bin, encoding);

			int event_type = parser.getEventType();
			while (event_type != XmlPullParser.END_DOCUMENT) {
				switch (event_type) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tagName = parser.getName().toLowerCase().trim();
					if (tagName.equals(TAG_A)) {
						h3_a = true;
						int attrCount = parser.getAttributeCount();
						for (int i = 0; i < attrCount; i++) {
							String attrName = parser.getAttributeName(i)
									.toLowerCase();
							// Attribute values are lowercased, so stored titles and category names
							// are lowercase; fetchByCategroy compares with exact equals.
							String attrValue = parser.getAttributeValue(i)
									.toLowerCase();
							if (attrName.equals(ATTR_TITLE)) {
								mTitle = attrValue;
								if (!categoryList.contains(mTitle)) {
									categoryList.add(mTitle);
								}
							}
							if (attrName.equals(ATTR_BLOCK_ID)) {
								// A non-numeric block_id throws NumberFormatException, which
								// neither catch clause handles, so the exception leaves fetch.
								mBlockid = Integer.parseInt(attrValue);
							}
						}
					}
					if (tagName.equals(TAG_SPAN) && !h3_a) {
						h3_span = true;
					}
					if (tagName.equals(TAG_SPAN) && h3_a) {
						h3_a_span = true;
					}
					// An img outside an a records its block_id. If several appear before the h3
					// closes, the last one is kept.
					if (!h3_a && tagName.equals(TAG_IMG)) {
						int attrCount = parser.getAttributeCount();
						for (int i = 0; i < attrCount; i++) {
							String attrName = parser.getAttributeName(i)
									.toLowerCase();
							if (attrName.equals((ATTR_BLOCK_ID))) {
								String attrValue = parser.getAttributeValue(i)
										.toLowerCase();
								mImgIdString = attrValue;
							}
						}
					}
					if (tagName.equals(TAG_SPAN)) {
						tag_span = true;
					}
					break;
				case XmlPullParser.END_TAG:
					String endTag = parser.getName().toLowerCase().trim();
					// Example: <h3><a title="News" block_id="12"><span>News|视频</span></a></h3>
					// yields title "news", block 12 and text "News|视频". Because the text contains
					// KEY_VIDEO_TITLE, the node goes into both lists.
					if (endTag.equals(TAG_H3) && mTitle != null
							&& mBlockid != -1 && mText != null) {
						XebNaviNode xebNav = new XebNaviNode();
						if (mImgIdString != null) {
							mIndexImgId.put(mTitle, mImgIdString);
							mImgIdString = null;
						}

						xebNav.setTitle(mTitle);
						xebNav.setBlockId(mBlockid);
						xebNav.setText(mText);
						xebNav.setSpanText(mSpanText);
						xebNav.setDescription(mDescription);

						xebNavList.add(xebNav);

						if (mText.contains(KEY_VIDEO_TITLE)) {
							videoXebList.add(xebNav);
						}

						mTitle = null;
						mBlockid = -1;
						mText = null;
						mDescription = null;
					}
					if (endTag.equals(TAG_A)) {
						h3_a = false;
					}
					if (endTag.equals(TAG_SPAN) && !h3_a) {
						h3_span = false;
					}
					if (endTag.equals(TAG_SPAN) && h3_a) {
						h3_a_span = false;
					}
					if (endTag.equals(TAG_SPAN)) {
						tag_span = false;
					}

					break;
				case XmlPullParser.TEXT:
					// Each TEXT event overwrites its field, so only the last text chunk inside a
					// span is kept. Span text inside an a also lands in mSpanText.
					if (h3_a_span) {
						mText = parser.getText();
					} else if (h3_span) {
						mDescription = parser.getText();
					}
					if (tag_span) {
						mSpanText = parser.getText();
					}
					break;
				default:
				}
				event_type = parser.next();
			}
			bin.close();
		} catch (XmlPullParserException e) {
			Log.w("DefaultHtmlFetcherImpl XmlPullParserException!");
			e.printStackTrace();
		} catch (IOException e) {
			Log.w("DefaultHtmlFetcherImpl IOException!");
			e.printStackTrace();
		}
		// If a parse or IO error occurs, the list built up to that point is returned.
		return xebNavList;
	}

	public List<XebNaviNode> fetchByCategroy(String category) {
		if (xebNavList == null) {
			fetch();
		}
		List<XebNaviNode> navListOfCate = new ArrayList<XebNaviNode>();
		for (XebNaviNode x : xebNavList) {
			if (x.getTitle().equals(category)) {
				navListOfCate.add(x);
			}
		}
		return navListOfCate;
	}

	public List<String> getCategoryList() {
		if (categoryList == null) {
			fetch();
		}
		return categoryList;
	}

	public List<XebNaviNode> getVideoXebList() {
		return videoXebList;
	}

	public Map<String, String> getIndexImgIdList() {
		return mIndexImgId;
	}
}
