/*
 * Turns a page-response XML stream into a tree of XmlObject nodes rooted at an XmlPage, using a
 * pull parser in a single pass over its events. Each recognised start tag builds a node from its
 * attributes and pushes it on a stack. A parallel stack of flags records whether that tag pushed
 * anything, so the matching end tag knows whether to pop. On an end tag the top node is popped and
 * attached to the node beneath it, chosen by that parent's getType() code, while leaf elements
 * held as XmlCustom are copied into fields of an enclosing XmlItem. Text events fill in the
 * XmlCustom just opened, and int and float attributes that are missing or malformed read as zero.
 */
package com.galvovex.bjkx.bast.xmlparser;

import android.text.TextUtils;

import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;
import com.galvovex.bjkx.bast.xmlparser.data1.XmlBlock;
import com.galvovex.bjkx.bast.xmlparser.data1.XmlButton;
import com.galvovex.bjkx.bast.xmlparser.data1.XmlCList;
import com.galvovex.bjkx.bast.xmlparser.data1.XmlCanal;
import com.galvovex.bjkx.bast.xmlparser.data1.XmlClass;
import com.galvovex.bjkx.bast.xmlparser.data1.XmlContent;
import com.galvovex.bjkx.bast.xmlparser.data1.XmlContentList;
import com.galvovex.bjkx.bast.xmlparser.data1.XmlContentNote;
import com.galvovex.bjkx.bast.xmlparser.data1.XmlCustom;
import com.galvovex.bjkx.bast.xmlparser.data1.XmlEntity;
import com.galvovex.bjkx.bast.xmlparser.data1.XmlFImg;
import com.galvovex.bjkx.bast.xmlparser.data1.XmlImage;
import com.galvovex.bjkx.bast.xmlparser.data1.XmlItem;
import com.galvovex.bjkx.bast.xmlparser.data1.XmlNameNote;
import com.galvovex.bjkx.bast.xmlparser.data1.XmlOrder;
import com.galvovex.bjkx.bast.xmlparser.data1.XmlPage;
import com.galvovex.bjkx.bast.xmlparser.data1.XmlPopularize_Word;
import com.galvovex.bjkx.bast.xmlparser.data1.XmlRecommend;
import com.galvovex.bjkx.bast.xmlparser.data1.XmlSong;
import com.galvovex.bjkx.bast.xmlparser.data1.XmlSubTitleNote;
import com.galvovex.bjkx.bast.xmlparser.data1.XmlText;
import com.galvovex.bjkx.bast.xmlparser.data1.XmlXuNote;

import java.io.InputStream;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 平台协议页面数据的解析实现。
 * 
 */
public class PageTypeXmlParser1 extends XmlParser
{
	// ///////////////////// 标签定义
	private final String TAG_PAGE = "page";

	private final String TAG_BLOCK = "block";

	private final String TAG_ITEM = "item";

	private final String TAG_TEXT = "text";

	private final String TAG_IMG = "img";

	private final String TAG_BUTTON = "button";

	private final String TAG_CONTENT_LIST = "content_list";

	private final String TAG_ORDER = "order";

	private final String TAG_CANAL = "canal";

	private final String TAG_CLASS = "class";

	private final String TAG_RECOMMEND = "recommend";

	private final String TAG_CLIST = "clist";

	private final String TAG_ENTITY = "entity";

	private final String TAG_SONG = "song";

	private final String TAG_FIMG = "fimg";

	private final String TAG_POPULARIZE_WORD = "popularize_word";
	
	private final String TAG_NAME = "name";
	
	private final String TAG_URL = "url";
	
	private final String TAG_AUTHOR = "author";
	
	
	/**
	 * Element names rather than attributes: each has a START_TAG branch that pushes an XmlCustom
	 * and an END_TAG branch that copies its text onto the enclosing item. TAG_NUMBER's value is
	 * matched exactly as written, case aside.
	 */
	private final String TAG_USER_MOBILE="user_mobile";
	private final String TAG_NUMBER="nunbuer";
	private final String TAG_NEWSURL="newUrl";
	private final String TAG_SUBMIT_TIME="submit_time";
	
	
	private final String TAG_STATUS="status";
	private final String TAG_ANNOTATION="annotation";
	private final String TAG_COMMENT_NUM="comment_num";
	private final String TAG_CONTENT="content";
	private final String TAG_TYPE="type";
	private final String TAG_DYNASTY="dynasty";
	/**
	 * Same string as TAG_TYPE; this one is read as an attribute of item and button tags, TAG_TYPE
	 * as a child element name.
	 */
	private final String ATTR_TYPE="type";
	
	private final String TAG_TYPE_SHARE="share_url";
	
	
	private final String TAG_CONTENT_NOTE="content_note";
	private final String TAG_NAME_NOTE="name_note";
	private final String TAG_SUBTITLE_NOTE="subtitle_note";
	private final String TAG_PREFACE_NOTE="preface_note";
	// ///////// 属性定义
	private final String ATTR_COUNT = "count";

	private final String ATTR_CURNUMBER = "curNumber";

	private final String ATTR_CURPAGE = "currPage";

	private final String ATTR_INFO = "info";

	private final String ATTR_ATTR = "attr";
	
	private final String ATTR_TOPICURL="topicUrl";
	
	private final String ATTR_COMMENTURL="commentUrl";
	
	private final String ATTR_CNUM="cnum";

	private final String ATTR_CURTIME = "curtime";

	private final String ATTR_PRODUCT_TYPE = "product_type";

	private final String ATTR_BLOCK_TYPE = "blocktype";

	private final String ATTR_RESULT = "result";

	private final String ATTR_SHOW_INFO = "show_info";

	private final String ATTR_LASTMODIFY = "lastmodify";

	private final String ATTR_TOPIC_BRIEF = "topicbrief";

	private final String ATTR_HREF = "href";
	
	private final String ATTR_DL = "dl";

	private final String ATTR_VTYPE = "vType";

	private final String ATTR_LINK = "link";

	private final String ATTR_IMG = "img";

	private final String ATTR_PUBTIME = "pubtime";

	private final String ATTR_ENDTIME = "end_time";

	private final String ATTR_TOPIMG = "topimg";

	private final String ATTR_PN = "pn";

	private final String ATTR_ISTOP = "istop";

	private final String ATTR_TITLE = "title";

	private final String ATTR_UPDATETYPE = "updateType";

	private final String ATTR_MD5 = "md5";

	private final String ATTR_VER = "ver";

	private final String ATTR_SUB_TITLE = "subtitle";
	
	/**
	 * Fallback for ATTR_SUB_TITLE: the item branch reads it only when subtitle is missing or
	 * empty.
	 */
	private final String ATTR_SUB_TITLE_ = "sub_title";

	private final String ATTR_SELECTED = "selected";

	private final String ATTR_NUM = "num";

	private final String ATTR_TOTALNUM = "totalnum";

	private final String ATTR_ID = "id";

	private final String ATTR_CID = "cid";

	private final String ATTR_PID = "pid";

	private final String ATTR_VALUE = "value";

	private final String ATTR_SRC = "src";

	private final String ATTR_SHOW = "show";

	private final String ATTR_NAME = "name";

	private final String ATTR_CLASSNUM = "classNum";

	private final String ATTR_BUY_FACTOR = "buy_factor";

	private final String ATTR_FEE_TYPE = "fee_type";

	private final String ATTR_FEE_FACTOR = "fee_factor";

	private final String ATTR_BASE_PRICE = "base_price";

	private final String ATTR_SERVICEID = "serviceid";

	private final String ATTR_CANALSERVICEID = "canalServiceid";

	private final String ATTR_ORDER_CMD = "order_cmd";

	private final String ATTR_UNSUB_CMD = "unsub_cmd";

	private final String ATTR_FEE_PRICE = "fee_price";

	private final String ATTR_ATTACH_INFO = "attach_info";

	private final String ATTR_CONTENT_LIST_URL = "content_list_url";

	private final String ATTR_URL = "url";

	private final String ATTR_CREATETIME = "createTime";

	private final String ATTR_POPULARIZE_WORD = "popularize_word";

	private final String ATTR_SUBSCRIBE = "isSubscribe";

	private final String ATTR_SONG_ID = "songid";

	private final String ATTR_SONG_NAME = "song_name";

	private final String ATTR_SINGER = "singer";

	private final String ATTR_SONG_PREVIEW_URL = "song_preview_url";

	private final String ATTR_MEMLEVEL = "memlevel";

	/**
	 * Fallback for ATTR_MEMLEVEL on item tags; canal and song tags read only memlevel.
	 */
	private final String ATTR_MEMLEVEL_ = "member_level";

	private final String ATTR_QUYUAN = "quyuan";
	
	private final String ATTR_COPYRIGHT="copyright";
	
	private final String ATTR_CONTENTID="contentid";

	private final String ATTR_PRICE = "price";

	private final String ATTR_SIZE = "size";

	private final String ATTR_VALID_DATE = "valid_date";

	private final String ATTR_ORDERURL = "order_url";

	private final String ATTR_USERSERVICEINFO = "userserviceinfo";

	private final String ATTR_IS_END = "is_end";

	private final String ATTR_COVER_IMAGE = "cover_img";

	private final String ATTR_IDS = "ids";

	private final String ATTR_TOTALPAGENUM = "totalPageNum";

	private final String ATTR_CLASSIFICATIONID = "classificationId";

	private final String ATTR_CLASSIFICATIONNAME = "classificationName";

	private final String ATTR_IS_ESSENCE = "is_essence";

	private final String ATTR_READ = "read";

	private final String ATTR_WAP_HREF = "wap_href";

	private final String ATTR_ONLINE = "online";
	
	private final String ATTR_SOURCE = "source";
	
	private final String ATTR_DESC = "desc";
	
	private final String ATTR_AUTHOR = "author";
	
	private final String ATTR_ISBN = "isbn";
	
	private final String ATTR_PUBLISHER = "publisher";
	
	private final String ATTR_FREQUENCY = "frequency";
	
	private final String ATTR_CLIENT_PACKAGE = "client_package";
	
	private final String ATTR_ACTIVITY_NAME = "activity_name";
	
	private final String ATTR_LINK_TYPE = "link_type";
	
	private final String ATTR_BIGIMG = "bigimg";
	
	private final String ATTR_PUSHTIME = "pushtime";
	
	private final String ATTR_PUSHTYPE = "push_type";
	
	private final String ATTR_FROM = "from";
	
	private final String ATTR_TO = "to";
	
	private final String ATTR_NOTE = "note";

	private final String ATTR_SELECT = "select";
	
	private final String ATTR_LEVEL = "level";
	
	private final String ATTR_VPID = "vpid";
	
	private final String ATTR_VPNAME = "vpname";
	
	private final String ATTR_VPIMG = "vpimg";
	
	private final String RACE_ID = "race_id";
	
	private final String RACETITLE = "raceTitle";

	private final String PRIZE_LEVEL = "prize_level";
	
	private final String VOTE_COUNT = "vote_count";
	
	private final String LAST_PRICE_TYPE = "last_price_type";
	
	/**
	 * Element names for further XmlCustom leaves; doggerelDetailUrl is also read as an attribute
	 * of item tags.
	 */
	private final String zwid = "zwid";
	private final String name = "name";
	private final String submit_time = "submit_time";
	private final String status = "status";
	private final String type = "type";
	private final String content = "content";
	private final String user_mobile = "user_mobile";
	private final String comment_time = "comment_time";
	private final String doggerelDetailUrl = "doggerelDetailUrl";
	//收藏相关
	private final String COLLECT_YES_OR_NO = "collect";
	
	/**
	 * Attribute names on item tags; news_id, categoryId and istop are each parsed as int, giving 0
	 * when absent.
	 */
	private final String COLLECT_NEWS_ID = "news_id";
	
	private final String COLLECT_CATEGORY_ID= "categoryId";
	
	/**
	 * Same value as ATTR_ISTOP, so an item's istop attribute is read twice: once as a boolean
	 * (above zero) and once as the raw int, e.g. istop="2" gives top true and isTop_ 2.
	 */
	private final String COLLECT_IS_TOP = "istop";
	
	/**
	 * Node built by the most recent item start tag; it is overwritten at each one and kept on the
	 * parser object between calls. The END_TAG case works on a local of the same name taken from
	 * the stack, not on this field.
	 */
	private XmlItem item;

	@Override
	public XmlPage parse(InputStream is) throws ParserException
	{
		// The check sits outside the try, so a null stream fails with an unchecked
		// RuntimeException before any parsing, not with the declared ParserException.
		if (is == null)
		{
			throw new RuntimeException();
		}

		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();

			// A null encoding lets the pull parser work out the stream's encoding itself.
			xpp.setInput(is, null);

			// Holds the name of the latest start or end tag; the TEXT case relies on it to decide
			// whether text belongs to the XmlCustom on top of the stack.
			String currentTag = null;
			int eventType = xpp.getEventType();

			XmlPage xmlPage = null;

			// Open nodes, innermost on top. The page is pushed first and never popped, because
			// END_TAG skips both the page tag and any stack with fewer than two entries.
			Stack<XmlObject> stack = new Stack<XmlObject>();

			// One flag per open tag, true when its start tag pushed an object.
			Stack<Boolean> pushed = new Stack<Boolean>();

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				// getEventType() reports START_DOCUMENT before the first next(), so a page object
				// exists even when the stream has no page tag; the empty page is then what gets
				// returned.
				case XmlPullParser.START_DOCUMENT:
					xmlPage = new XmlPage();
					break;

				case XmlPullParser.START_TAG:
					currentTag = xpp.getName();
					// Stack height before this tag; comparing it after the branches tells whether
					// one of them pushed a node, which the flag stack records for the matching
					// END_TAG.
					int startDepth = stack.size();
					if (currentTag.equalsIgnoreCase(TAG_PAGE))
					{
						// Replaces the placeholder made at START_DOCUMENT, so the attributes of
						// the last page tag win if several appear.
						xmlPage = new XmlPage();

						// Both 0 and 1000 count as success. A missing or non-numeric result also
						// parses to 0 and so counts as success. For example result="1000" gives
						// RESPONSE_SUCCESS with code 1000, and result="500" gives RESPONSE_FAILURE
						// with code 500.
						int response = parseIntAttributeValue(xpp, ATTR_RESULT);
						if (response == 0||response ==1000)
						{
							xmlPage.setResponse(XmlPage.RESPONSE_SUCCESS);
						}
						else
						{
							xmlPage.setResponse(XmlPage.RESPONSE_FAILURE);
						}
						String url = xpp.getAttributeValue(null, ATTR_URL);
						xmlPage.setResponse_code(response);
						xmlPage.setShow_info(xpp.getAttributeValue(null, ATTR_SHOW_INFO));
						xmlPage.setLastModify(xpp.getAttributeValue(null, ATTR_LASTMODIFY));
						xmlPage.setUrl(url);
						stack.push(xmlPage);
					}
					else if (currentTag.equalsIgnoreCase(TAG_BLOCK))
					{
						XmlBlock block = new XmlBlock();
						// The collect attribute is stored as given, null when absent.
						String collect=xpp.getAttributeValue(null, COLLECT_YES_OR_NO);
						block.setCollect(collect);
						stack.push(block);
					}
					else if (currentTag.equalsIgnoreCase(TAG_ITEM))
					{
						// Every attribute below comes from this one start tag. Child elements such
						// as name or status are applied later, at their own END_TAG, so they
						// override attribute values of the same meaning set here.
						item = new XmlItem();
						item.setFrom(xpp.getAttributeValue(null, ATTR_FROM));	
						item.setTo(xpp.getAttributeValue(null, ATTR_TO));
						item.setNote(xpp.getAttributeValue(null, ATTR_NOTE));
						item.setTitle(xpp.getAttributeValue(null, ATTR_TITLE));
						item.setMd5(xpp.getAttributeValue(null, ATTR_MD5));
						item.setVer(xpp.getAttributeValue(null, ATTR_VER));
						item.setUpdateType(xpp.getAttributeValue(null, ATTR_UPDATETYPE));
						
						// subtitle wins over sub_title, which is read only when subtitle is
						// missing or empty; a later sub_title child element overrides both.
						String subTitle = xpp.getAttributeValue(null, ATTR_SUB_TITLE);
			        	if(TextUtils.isEmpty(subTitle ))
			        		subTitle = xpp.getAttributeValue(null, ATTR_SUB_TITLE_);
						item.setSubTitle(subTitle );
						
						item.setLink(xpp.getAttributeValue(null, ATTR_LINK));
						// href wins over url; when href is empty or absent the url attribute,
						// possibly null, becomes the href.
						String strHref = xpp.getAttributeValue(null, ATTR_HREF);
			        	if(TextUtils.isEmpty(strHref))
                        {
                            
			        		item.setHref(xpp.getAttributeValue(null, ATTR_URL));
                            
                        }
			        	else
			        	{
			        		item.setHref(xpp.getAttributeValue(null, ATTR_HREF));
			        	}
						item.setDl(xpp.getAttributeValue(null, ATTR_DL));
						item.setCid(xpp.getAttributeValue(null, ATTR_CID));
						// pid is stored only when non-empty, while id is stored in every case,
						// null when absent.
						String pid = xpp.getAttributeValue(null, ATTR_PID);
						String id = xpp.getAttributeValue(null, ATTR_ID);
						if(!TextUtils.isEmpty(pid))
						{
							item.setPid(pid);
						}
						else
							item.setId(id);
						item.setId(id);
						// Integer attributes go through parseIntAttributeValue, so missing, empty
						// or non-numeric values become 0.
						int num = parseIntAttributeValue(xpp, ATTR_NUM);
						item.setNum(num);
						
						// Any positive value selects the item; selected="0", a negative number or
						// a missing attribute gives false.
						int select = parseIntAttributeValue(xpp, ATTR_SELECTED);
						item.setSelected(select>0 ? true : false);
						// cover_img is always stored on its own, and img falls back to it when img
						// is missing or empty: img="" with cover_img="a.png" sets both fields to
						// a.png.
						String img = xpp.getAttributeValue(null, ATTR_IMG);
			        	item.setCover_img(xpp.getAttributeValue(null, ATTR_COVER_IMAGE));
			        	if(TextUtils.isEmpty(img ))
			        		item.setImg(xpp.getAttributeValue(null, ATTR_COVER_IMAGE));
			        	else
			        		item.setImg(img);
			        	// is_end is applied only when present and non-empty; otherwise the item
			        	// keeps whatever XmlItem holds by default.
			        	String isEnd = xpp.getAttributeValue(null, ATTR_IS_END);
			        	if(!TextUtils.isEmpty(isEnd))
			        		item.setIsEnd(isEnd);
						item.setAttr(parseIntAttributeValue(xpp, ATTR_ATTR));
						item.setvType(xpp.getAttributeValue(null, ATTR_VTYPE));
						item.setPubTime(xpp.getAttributeValue(null, ATTR_PUBTIME));
						item.setEndTime(xpp.getAttributeValue(null, ATTR_ENDTIME));
						item.setProductName(xpp.getAttributeValue(null, ATTR_PN));
						item.setTopImg(xpp.getAttributeValue(null, ATTR_TOPIMG));

						int blocktype = parseIntAttributeValue(xpp,
								ATTR_BLOCK_TYPE);
						item.setBlocktype(blocktype);
						
						int top = parseIntAttributeValue(xpp, ATTR_ISTOP);
						item.setTop(top>0 ? true : false);

						int subsribe = parseIntAttributeValue(xpp,
								ATTR_SUBSCRIBE);
						item.setSubscribed(subsribe);
						item.setCreateTime(
								xpp.getAttributeValue(null, ATTR_CREATETIME));
						item.setPopularize_word(xpp.getAttributeValue(null,
								ATTR_POPULARIZE_WORD));
						item.setName(xpp.getAttributeValue(null,
								ATTR_NAME));
						item.setOrder_url(xpp.getAttributeValue(null,
								ATTR_ORDERURL));
						item.setPrice(xpp.getAttributeValue(null,
								ATTR_PRICE));
						item.setInfo(xpp.getAttributeValue(null, ATTR_INFO));
						// The type attribute is read three ways: as an int here, and as the raw
						// string for matchType and winPrizetype below.
						int type = parseIntAttributeValue(xpp, ATTR_TYPE);
						item.setcType(type);
						// memlevel wins; member_level is read only when memlevel is missing or
						// empty.
						String memlevel = xpp.getAttributeValue(null,
								ATTR_MEMLEVEL);
						if (TextUtils.isEmpty(memlevel))
							memlevel = xpp.getAttributeValue(null,
									ATTR_MEMLEVEL_);

						item.setMemLevel(memlevel);
						item.setTopicUrl(xpp.getAttributeValue(null, ATTR_TOPICURL));
						item.setCommentUrl(xpp.getAttributeValue(null, ATTR_COMMENTURL));
						item.setCnum(xpp.getAttributeValue(null, ATTR_CNUM));
						item.setClassificationId(xpp.getAttributeValue(null, ATTR_CLASSIFICATIONID));
						item.setClassificationName(xpp.getAttributeValue(null, ATTR_CLASSIFICATIONNAME));
						
						item.setDesc(xpp.getAttributeValue(null, ATTR_DESC));
						item.setAuthor(xpp.getAttributeValue(null, ATTR_AUTHOR));
						item.setIsbn(xpp.getAttributeValue(null, ATTR_ISBN));
						item.setPublisher(xpp.getAttributeValue(null, ATTR_PUBLISHER));
						item.setFrequency(xpp.getAttributeValue(null, ATTR_FREQUENCY));
						item.setClientPackage(xpp.getAttributeValue(null, ATTR_CLIENT_PACKAGE));
						item.setActivityName(xpp.getAttributeValue(null, ATTR_ACTIVITY_NAME));
						item.setLinkType(parseIntAttributeValue(xpp, ATTR_LINK_TYPE));
						item.setBigImg(xpp.getAttributeValue(null, ATTR_BIGIMG));
						item.setPushtime(xpp.getAttributeValue(null, ATTR_PUSHTIME));
						item.setPushtype(parseIntAttributeValue(xpp, ATTR_PUSHTYPE));
						
						item.setSelect(parseIntAttributeValue(xpp, ATTR_SELECT));
						item.setLevel(parseIntAttributeValue(xpp, ATTR_LEVEL));
						item.setVpid(xpp.getAttributeValue(null, ATTR_VPID));
						item.setVpname(xpp.getAttributeValue(null, ATTR_VPNAME));
						item.setVpimg(xpp.getAttributeValue(null, ATTR_VPIMG));
						
						item.setRead(parseIntAttributeValue(xpp, ATTR_READ));
						item.setWap_href(xpp.getAttributeValue(null, ATTR_WAP_HREF));
						item.setOnline(xpp.getAttributeValue(null, ATTR_ONLINE));
						//收藏相关
						int newsId = parseIntAttributeValue(xpp, COLLECT_NEWS_ID);
						item.setNewsId(newsId);
						
						int categoryId = parseIntAttributeValue(xpp, COLLECT_CATEGORY_ID);
						item.setCategoryId(categoryId);
						
						int istop = parseIntAttributeValue(xpp, COLLECT_IS_TOP);
						item.setIsTop_(istop);
						
						item.setDoggerelDetailUrl(xpp.getAttributeValue(null, doggerelDetailUrl));
						
						// curtime and resp_code are ints, 0 when absent or not numeric; the other
						// literal names are copied as strings, null when absent.
						item.setCurtime(parseIntAttributeValue(xpp, "curtime"));
						item.setResp_code(parseIntAttributeValue(xpp, "resp_code"));
						item.setEnd_date(xpp.getAttributeValue(null, "end_date"));
						item.setIs_show(xpp.getAttributeValue(null, "is_show"));
						item.setLastmodify(xpp.getAttributeValue(null, "lastmodify"));
						item.setSeqid(xpp.getAttributeValue(null, "seqid"));
						item.setTop_img(xpp.getAttributeValue(null, "top_img"));
						item.setContent(xpp.getAttributeValue(null, "content"));
						item.setMatchType(xpp.getAttributeValue(null, "type"));
						item.setEnd_time(xpp.getAttributeValue(null, "end_time"));
						
						item.setYear(xpp.getAttributeValue(null, "year"));
						item.setMonth(xpp.getAttributeValue(null, "month"));
						
						item.setWinPrizetype(xpp.getAttributeValue(null, "type"));
						item.setPrize_level(xpp.getAttributeValue(null, "prize_level"));//赛事奖励
						item.setName(xpp.getAttributeValue(null, "name"));
						item.setLast_price_type(xpp.getAttributeValue(null, "last_price_type"));
						
						item.setSpell(xpp.getAttributeValue(null, "spell"));
						if(!TextUtils.isEmpty(img))
							item.setImg(img);
						item.setJdt_list(xpp.getAttributeValue(null, "jdt_list"));
						item.setStatus(xpp.getAttributeValue(null, "status"));
						item.setTopImg(xpp.getAttributeValue(null, "topimg"));
						
						// The item goes on the stack so nested tags attach to it; the item field
						// still points at it after it is popped.
						stack.push(item);
					}
					else if (currentTag.equalsIgnoreCase(TAG_BUTTON))
					{
						XmlButton button = new XmlButton();

						// Only show="1" makes the button visible; 0, 2, a missing or a non-numeric
						// value all give false.
						int show = parseIntAttributeValue(xpp, ATTR_SHOW);
						if (show == 1)
							button.setShow(true);
						else
							button.setShow(false);

						int type = parseIntAttributeValue(xpp, ATTR_TYPE);
						button.setButtonType(type);
						button.setHref(xpp.getAttributeValue(null, ATTR_HREF));
						button.setName(xpp.getAttributeValue(null, ATTR_NAME));
						button.setPrice(xpp.getAttributeValue(null, ATTR_PRICE));
						button.setDl(xpp.getAttributeValue(null, ATTR_DL));

						stack.push(button);
					}
					else if (currentTag.equalsIgnoreCase(TAG_IMG))
					{
						XmlImage xmlImage = new XmlImage();
						xmlImage.setSrc(xpp.getAttributeValue(null, ATTR_SRC));
						xmlImage.setHref(xpp.getAttributeValue(null, ATTR_HREF));
						stack.push(xmlImage);
					}
					else if (currentTag.equalsIgnoreCase(TAG_TEXT))
					{
						XmlText xmlText = new XmlText();
						xmlText.setName(xpp.getAttributeValue(null, ATTR_NAME));
						xmlText.setText(xpp.getAttributeValue(null, ATTR_VALUE));
						xmlText.setHref(xpp.getAttributeValue(null, ATTR_HREF));
						xmlText.setInfo(xpp.getAttributeValue(null, ATTR_INFO));
						stack.push(xmlText);
					}
					else if (currentTag.equalsIgnoreCase(TAG_RECOMMEND))
					{
						// Carries no attributes; nested nodes reach it only through END_TAG, when
						// its getType() code is one that the attach chain handles.
						XmlRecommend recommend = new XmlRecommend();
						stack.push(recommend);
					}
					else if (currentTag.equalsIgnoreCase(TAG_CLIST))
					{
						XmlCList clist = new XmlCList();
						// totalnum and totalPageNum default to 0 when absent or not numeric.
						clist.setTotalNum(parseIntAttributeValue(xpp
								, ATTR_TOTALNUM));
						clist.setTotalPageNum(parseIntAttributeValue(xpp
								, ATTR_TOTALPAGENUM));
						stack.push(clist);
					}
					else if (currentTag.equalsIgnoreCase(TAG_ORDER))
					{
						// classNum is the only attribute read; a missing one gives 0.
						XmlOrder order = new XmlOrder();
						int num = parseIntAttributeValue(xpp, ATTR_CLASSNUM);
						order.setClassNum(num);
						stack.push(order);
					}
					else if (currentTag.equalsIgnoreCase(TAG_CLASS))
					{
						XmlClass cls = new XmlClass();
						int buy_factor = parseIntAttributeValue(xpp,
								ATTR_BUY_FACTOR);
						int fee_factor = parseIntAttributeValue(xpp,
								ATTR_FEE_FACTOR);
						int fee_type = parseIntAttributeValue(xpp, ATTR_FEE_TYPE);
						// base_price is the only float on a class node; a missing or unparseable
						// value gives 0.0.
						float base_price = parseFloatAttributeValue(xpp,
								ATTR_BASE_PRICE);

						cls.setBase_price(base_price);
						cls.setBuy_factor(buy_factor);
						cls.setFee_factor(fee_factor);
						cls.setFee_type(fee_type);
						cls.setContent_list_url(xpp.getAttributeValue(null,
								ATTR_CONTENT_LIST_URL));

						stack.push(cls);
					}
					else if (currentTag.equalsIgnoreCase(TAG_CANAL))
					{
						XmlCanal canal = new XmlCanal();
						
						// id, serviceid and fee_factor are ints here, while canalServiceid stays a
						// string, null when absent.
						int id = parseIntAttributeValue(xpp, ATTR_ID);
						int serviceId = parseIntAttributeValue(xpp,
								ATTR_SERVICEID);
						int fee_factor = parseIntAttributeValue(xpp,
								ATTR_FEE_FACTOR);
						float fee_price = parseFloatAttributeValue(xpp,
								ATTR_FEE_PRICE);
						String canalServiceId = xpp.getAttributeValue(null,
								ATTR_CANALSERVICEID);

						canal.setId(id);
						canal.setServiceId(serviceId);
						canal.setCanal_serviceId(canalServiceId);
						canal.setFee_factor(fee_factor);
						canal.setFee_price(fee_price);

						canal.setOrder_cmd(
								xpp.getAttributeValue(null, ATTR_ORDER_CMD));
						canal.setUnsub_cmd(
								xpp.getAttributeValue(null, ATTR_UNSUB_CMD));
						canal.setAttach_info(xpp.getAttributeValue(null,
								ATTR_ATTACH_INFO));

						canal.setName(xpp.getAttributeValue(null, ATTR_NAME));

						String memlevel = xpp.getAttributeValue(null,
								ATTR_MEMLEVEL);

						canal.setMemLevel(memlevel);

						stack.push(canal);
					}
					else if (currentTag.equalsIgnoreCase(TAG_ENTITY))
					{
						XmlEntity entity = new XmlEntity();
						// ids is kept as a single raw string; nothing here splits it.
						entity.setIds(xpp.getAttributeValue(null, ATTR_IDS));
						stack.push(entity);
					}
					else if (currentTag.equalsIgnoreCase(TAG_CONTENT_LIST))
					{
						XmlContentList contentList = new XmlContentList();
						contentList.setUrl(xpp.getAttributeValue(null, ATTR_URL));
						stack.push(contentList);
					}
					else if (currentTag.equalsIgnoreCase(TAG_SONG))
					{
						// A song takes its image from the img attribute, while img and fimg tags
						// read theirs from src.
						XmlSong song = new XmlSong();
						song.setSongid(xpp.getAttributeValue(null, ATTR_SONG_ID));
						song.setSong_name(
								xpp.getAttributeValue(null, ATTR_SONG_NAME));
						song.setSinger(xpp.getAttributeValue(null, ATTR_SINGER));
						song.setSong_preview_url(xpp.getAttributeValue(null, ATTR_SONG_PREVIEW_URL));
						song.setMemlevel(xpp.getAttributeValue(null, ATTR_MEMLEVEL));
						song.setSongImageUrl(xpp.getAttributeValue(null, ATTR_IMG));
						stack.push(song);
					}
					else if (currentTag.equals(ATTR_IS_ESSENCE))
					{	
						XmlCustom custom = null;
						
						// The text starts as whatever getText() returns at the start tag; the TEXT
						// case then stores the element's content.
						custom = new XmlCustom(ATTR_IS_ESSENCE, xpp.getText());
						
						stack.push(custom);
					}
					else if(currentTag.equalsIgnoreCase(TAG_FIMG)){
						XmlFImg xmlFImg = new XmlFImg();
						xmlFImg.setSrc(xpp.getAttributeValue(null, ATTR_SRC));
						stack.push(xmlFImg);
					}
					else if(currentTag.equalsIgnoreCase(ATTR_POPULARIZE_WORD)){
						XmlPopularize_Word xmlpopular = new XmlPopularize_Word();
						stack.push(xmlpopular);
					}
					else if(currentTag.equalsIgnoreCase(TAG_NAME)){
						// Each leaf element from here on becomes an XmlCustom named by its tag. It
						// waits for its text and, at its end tag, for a parent item to copy it
						// into a field.
						XmlCustom custom = new XmlCustom(TAG_NAME, xpp.getText());
						stack.push(custom);
					}
					else if(currentTag.equalsIgnoreCase("title")){
						XmlCustom custom = new XmlCustom("title", xpp.getText());
						stack.push(custom);
					}
					else if(currentTag.equalsIgnoreCase(TAG_URL)){
						XmlCustom custom = new XmlCustom(TAG_URL, xpp.getText());
						stack.push(custom);
					}
					else if(currentTag.equalsIgnoreCase(TAG_AUTHOR)){
						XmlCustom custom = new XmlCustom(TAG_AUTHOR, xpp.getText());
						stack.push(custom);
					}
					else if(currentTag.equalsIgnoreCase(TAG_SUBMIT_TIME)){
						XmlCustom custom = new XmlCustom(TAG_SUBMIT_TIME, xpp.getText());
						stack.push(custom);
					}
					else if(currentTag.equalsIgnoreCase(TAG_STATUS)){
						XmlCustom custom = new XmlCustom(TAG_STATUS, xpp.getText());
						stack.push(custom);
					}
					else if(currentTag.equalsIgnoreCase(TAG_ANNOTATION)){
						XmlCustom custom = new XmlCustom(TAG_ANNOTATION, xpp.getText());
						stack.push(custom);
					}else if(currentTag.equalsIgnoreCase(TAG_COMMENT_NUM)){
						XmlCustom custom = new XmlCustom(TAG_COMMENT_NUM, xpp.getText());
						stack.push(custom);
					}else if(currentTag.equalsIgnoreCase(TAG_CONTENT)){
						XmlCustom custom = new XmlCustom(TAG_CONTENT, xpp.getText());
						stack.push(custom);
					}else if (currentTag.equalsIgnoreCase(TAG_USER_MOBILE)) {
						XmlCustom custom = new XmlCustom(TAG_USER_MOBILE, xpp.getText());
						stack.push(custom);
					}else if(currentTag.equalsIgnoreCase(TAG_NUMBER)){
						XmlCustom custom = new XmlCustom(TAG_NUMBER, xpp.getText());
						stack.push(custom);
					}else if(currentTag.equalsIgnoreCase(TAG_NEWSURL)){
						XmlCustom custom = new XmlCustom(TAG_NEWSURL, xpp.getText());
						stack.push(custom);
					}else if(currentTag.equalsIgnoreCase(TAG_TYPE)){
						XmlCustom custom = new XmlCustom(TAG_TYPE, xpp.getText());
						stack.push(custom);
					}else if(currentTag.equalsIgnoreCase(TAG_DYNASTY)){
						XmlCustom custom = new XmlCustom(TAG_DYNASTY, xpp.getText());
						stack.push(custom);
					}else if(currentTag.equalsIgnoreCase("content_note")){
						// The note elements push containers rather than text holders; END_TAG
						// casts parents with type codes 25 to 28 to these classes and adds
						// children to them.
						XmlContentNote custom = new XmlContentNote();
						stack.push(custom);
					}else if (currentTag.equalsIgnoreCase(ATTR_QUYUAN)) {
						XmlCustom custom = new XmlCustom(ATTR_QUYUAN, xpp.getText());
						stack.push(custom);
					}else if(currentTag.equalsIgnoreCase("name_note")){
						XmlNameNote custom = new XmlNameNote();
						stack.push(custom);
					}else if(currentTag.equalsIgnoreCase("subtitle_note")){
						XmlSubTitleNote custom = new XmlSubTitleNote();
						stack.push(custom);
					}else if(currentTag.equalsIgnoreCase("preface_note")){
						XmlXuNote custom = new XmlXuNote();
						stack.push(custom);
					}else if(currentTag.equalsIgnoreCase("share_url")){
						XmlCustom custom = new XmlCustom("share_url", xpp.getText());
						stack.push(custom);
					}else if(currentTag.equalsIgnoreCase(ATTR_SOURCE)){
						XmlCustom custom = new XmlCustom(ATTR_SOURCE, xpp.getText());
						stack.push(custom);
					}else if(currentTag.equalsIgnoreCase("vote_count")){
						XmlCustom custom = new XmlCustom("vote_count", xpp.getText());
						stack.push(custom);
					}else if(currentTag.equalsIgnoreCase("price_type")){
						XmlCustom custom = new XmlCustom("price_type", xpp.getText());
						stack.push(custom);
					}else if(currentTag.equalsIgnoreCase(PRIZE_LEVEL)){
						XmlCustom custom = new XmlCustom(PRIZE_LEVEL, xpp.getText());
						stack.push(custom);
					}else if(currentTag.equalsIgnoreCase(VOTE_COUNT)){
						XmlCustom custom = new XmlCustom(VOTE_COUNT, xpp.getText());
						stack.push(custom);
					}else if(currentTag.equalsIgnoreCase(LAST_PRICE_TYPE)){
						XmlCustom custom = new XmlCustom(LAST_PRICE_TYPE, xpp.getText());
						stack.push(custom);
					}else if(currentTag.equalsIgnoreCase("sub_title")){
						XmlCustom custom = new XmlCustom("sub_title", xpp.getText());
						stack.push(custom);
					}else if(currentTag.equalsIgnoreCase("preface")){
						XmlCustom custom = new XmlCustom("preface", xpp.getText());
						stack.push(custom);
					}else if(currentTag.equalsIgnoreCase("share_url")){
						XmlCustom custom = new XmlCustom("share_url", xpp.getText());
						stack.push(custom);
					}
					
					else if(currentTag.equalsIgnoreCase(zwid)){
						XmlCustom custom = new XmlCustom(zwid, xpp.getText());
						stack.push(custom);
					}else if(currentTag.equalsIgnoreCase(name)){
						XmlCustom custom = new XmlCustom(name, xpp.getText());
						stack.push(custom);
					}else if(currentTag.equalsIgnoreCase(submit_time)){
						XmlCustom custom = new XmlCustom(submit_time, xpp.getText());
						stack.push(custom);
					}else if(currentTag.equalsIgnoreCase(status)){
						XmlCustom custom = new XmlCustom(status, xpp.getText());
						stack.push(custom);
					}else if(currentTag.equalsIgnoreCase(type)){
						XmlCustom custom = new XmlCustom(type, xpp.getText());
						stack.push(custom);
					}else if(currentTag.equalsIgnoreCase(content)){
						XmlCustom custom = new XmlCustom(content, xpp.getText());
						stack.push(custom);
					}else if(currentTag.equalsIgnoreCase(comment_time)){
						XmlCustom custom = new XmlCustom(comment_time, xpp.getText());
						stack.push(custom);
					}else if(currentTag.equalsIgnoreCase(doggerelDetailUrl)){
						XmlCustom custom = new XmlCustom(doggerelDetailUrl, xpp.getText());
						stack.push(custom);
					}
					// True only when a branch above pushed a node. Unrecognised tags record false,
					// so their end tags leave the stack alone and known tags nested inside them
					// attach to the nearest recognised ancestor.
					pushed.push(stack.size() > startDepth);
					break;

				case XmlPullParser.END_TAG:
					// For well-formed input this is the name of the element being closed, which is
					// also the tag of the node on top of the stack when its flag is true.
					currentTag = xpp.getName();
					// End tags whose start tag pushed nothing leave the stack as it is.
					if (!pushed.pop())
						break;
					// The page is never popped, and with fewer than two nodes there is no parent
					// to attach to, so the stack is left as it is.
					if (currentTag.equalsIgnoreCase(TAG_PAGE)
							|| stack.size() < 2)
						break;

					// Child first, then its parent; the parent is pushed back afterwards so the
					// next sibling or closing tag finds it on top.
					XmlObject object = stack.pop();

					// 将子元素挂到父元素上
					XmlObject xml = stack.pop();
					// The parent's kind is picked by its getType() code and it is cast to the
					// matching class. When the code is none of those listed, the child has been
					// popped and is not attached anywhere, so it is dropped.
					if (xml.getType() == 1)
						((XmlBlock) xml).addElement(object);
					else if (xml.getType() == 4)
					{
						// This local hides the item field and refers to the parent taken from the
						// stack.
						XmlItem item = ((XmlItem)xml);
						if(object instanceof XmlCustom){
							XmlCustom custom = (XmlCustom)object;
							String name = custom.getName();
							String text = custom.getText();
							// Only &amp; and &quot; are turned back into & and "; other entity
							// strings are left as they are. A null text skips the replacement and
							// is passed through as null.
							if(text != null){
								text = text.replaceAll("&amp;", "&");
								text = text.replaceAll("&quot;", "\"");
							}
							// These leaf values override attribute values set at the item's start
							// tag, because this runs later.
							if(name.equalsIgnoreCase(TAG_NAME)){
								item.setName(text);
							}else if(name.equalsIgnoreCase(TAG_URL)){
								item.setHref(text);
							}else if(name.equalsIgnoreCase(TAG_AUTHOR)){
								item.setAuthor(text);
							}else if(name.equalsIgnoreCase("vote_count")){
								item.setVote_count(text);
							}else if(name.equalsIgnoreCase("price_type")){
								item.setPrice_type(text);
							}
							
							else if(name.equalsIgnoreCase(TAG_SUBMIT_TIME)){
								item.setSubmit_time(text);
							}else if(name.equalsIgnoreCase(TAG_STATUS)){
								item.setStatus(text);
							}else if(name.equalsIgnoreCase(TAG_ANNOTATION)){
								item.setAnnotation(text);
							}else if(name.equalsIgnoreCase(TAG_COMMENT_NUM)){
								item.setComment_num(text);
							}else if(name.equalsIgnoreCase(TAG_CONTENT)){
								item.setContent(text);
							}else if(currentTag.equalsIgnoreCase(TAG_USER_MOBILE)){
								item.setUserMobile(text);
							}else if(currentTag.equalsIgnoreCase(TAG_NUMBER)){
								item.setNunbuer(text);
							}else if(currentTag.equalsIgnoreCase(TAG_NEWSURL)){
								item.setNewsUrl(text);
							}else if(currentTag.equalsIgnoreCase(TAG_TYPE)){
								item.setvType(text);
							}else if(currentTag.equalsIgnoreCase(TAG_DYNASTY)){
								item.setDynasty(text);
							}else if(currentTag.equalsIgnoreCase("title")){
								item.setTitle(text);
							}else if(currentTag.equalsIgnoreCase("share_url")){
								item.setShare_url(text);
							}else if(currentTag.equals(ATTR_IS_ESSENCE)){
								// Only the exact text "1" marks the item as essence; "0", "true",
								// " 1" or null all give false.
								if("1".equals(text))
									item.setEssence(true);
								else
									item.setEssence(false);
							}else if(currentTag.equalsIgnoreCase(ATTR_QUYUAN)){
								item.setQuyuan(text);
							}else if(currentTag.equalsIgnoreCase(ATTR_SOURCE)){
								item.setSource(text);
							}else if(currentTag.equalsIgnoreCase(PRIZE_LEVEL
									)){
								item.setPrize_level(text);
							}else if(currentTag.equalsIgnoreCase(LAST_PRICE_TYPE
									)){
								item.setLast_price_type(text);
							}else if(currentTag.equalsIgnoreCase("sub_title")){
								item.setSubTitle(text);
							}else if(currentTag.equalsIgnoreCase("preface")){
								item.setPreface(text);
							}else if(currentTag.equalsIgnoreCase("share_url")){
								item.setShare_url(text);
							}
							else if(currentTag.equalsIgnoreCase(zwid)){
								item.setZwid(text);
							}else if(currentTag.equalsIgnoreCase(submit_time)){
								item.setSubmit_time(text);
							}else if(currentTag.equalsIgnoreCase(status)){
								item.setStatus(text);
							}else if(currentTag.equalsIgnoreCase(type)){
								if (type != null && !"".equalsIgnoreCase(type) && !"null".equalsIgnoreCase(type)) {
									item.setType(Integer.parseInt(type));
								}
							}else if(currentTag.equalsIgnoreCase(content)){
								item.setContent(text);
							}else if(currentTag.equalsIgnoreCase(comment_time)){
								item.setComment_time(text);
							}else if(currentTag.equalsIgnoreCase(doggerelDetailUrl)){
								item.setDoggerelDetailUrl(text);
							}
						}else
							((XmlItem) xml).addElement((XmlObject) object);
					}
					else if (xml.getType() == 6)
						((XmlPage) xml).addElement((XmlObject) object);
					else if (xml.getType() == 14)
						((XmlRecommend) xml).addElement((XmlObject) object);
					else if (xml.getType() == 18)
						((XmlCList) xml).addElement((XmlObject) object);
					else if (xml.getType() == 12)
						((XmlClass) xml).addElement((XmlObject) object);
					else if (xml.getType() == 13)
						((XmlOrder) xml).addElement((XmlObject) object);
					else if (xml.getType() == 20)
						((XmlSong) xml).addElement((XmlObject) object);
					else if (xml.getType() == 21)
						((XmlContent) xml).addElement((XmlObject) object);
					else if(xml.getType() == 25)
						((XmlContentNote)xml).addElement((XmlObject) object);
					else if(xml.getType() == 26)
						((XmlNameNote)xml).addElement((XmlObject) object);
					else if(xml.getType() == 27)
						((XmlSubTitleNote)xml).addElement((XmlObject) object);
					else if(xml.getType() == 28)
						((XmlXuNote)xml).addElement((XmlObject) object);
					// With the parent back on top, the stack is one entry shorter than before this
					// end tag.
					stack.push(xml);
					break;

				case XmlPullParser.TEXT:// 标签文本
					// object is the variable declared in the END_TAG case, since all cases of a
					// switch share one scope. Popping and pushing back leaves the stack size
					// unchanged. On an empty stack pop throws EmptyStackException, which the catch
					// below turns into ParserException.
					object = stack.pop();

					// Text goes only to an XmlCustom whose name matches the latest tag. Text after
					// a closing tag usually finds a non-custom parent on top and is ignored.
					if (object != null && object instanceof XmlCustom
							&& ((XmlCustom) object).getName()
									.equalsIgnoreCase(currentTag))
					{
						if(xpp.getText() != null){
							((XmlCustom) object)
								.setText(xpp.getText().replaceAll("&amp;", "&"));
							((XmlCustom) object)
								.setText(xpp.getText().replaceAll("&quot;", "\""));
						}
					}

					stack.push(object);
					break;
				}

				eventType = xpp.next();
			}

			// The page from the last page tag, or the empty one made at START_DOCUMENT when no
			// page tag was seen.
			return xmlPage;
		}
		catch (Exception ex)
		{
			// Any failure, such as malformed XML or a cast that does not fit, discards the partly
			// built page and surfaces as ParserException. The cause is only printed, not attached.
			ex.printStackTrace();
			throw new ParserException();
		}

	}

	/**
	 * Reads an attribute as an int with 0 as the fallback. Missing or empty returns 0 at once, and
	 * a value Integer.parseInt rejects, such as "12.5", " 7" or "3000000000", is caught and also
	 * yields 0. Callers cannot tell an explicit 0 from a missing or bad value.
	 */
	private int parseIntAttributeValue(XmlPullParser parser, String tag)
	{
		String tmp;
		int value = 0;
		try	{
			tmp = parser.getAttributeValue(null, tag);
			if(tmp == null || tmp.equals("")) {
				return value;
			}
			value = Integer.parseInt(tmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 解析float属性
	 */
	private float parseFloatAttributeValue(XmlPullParser parser, String tag) {
		// Same contract as the int helper with 0.0f as the fallback. Float.parseFloat accepts
		// forms such as "9.9", "1e2" or a value with surrounding spaces, so fewer inputs fall back
		// here than for ints.
		String tmp;
		float value = 0.0f;
		try	{
			tmp = parser.getAttributeValue(null, tag);
			if(tmp == null || tmp.equals("")) {
				return value;
			}
			value = Float.parseFloat(tmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 解析long属性
	 */
	private long parseLongAttributeValue(XmlPullParser parser, String tag) {
		// Unlike the int and float helpers, the fallback is the current time in milliseconds,
		// taken once on entry. A missing, empty or unparseable attribute therefore returns the
		// moment of the call rather than 0, while "1500" returns 1500.
		String tmp;
		long value = System.currentTimeMillis();
		try	{
			tmp = parser.getAttributeValue(null, tag);
			if(tmp == null || tmp.equals("")) {
				return value;
			}
			value = Long.parseLong(tmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}


}
