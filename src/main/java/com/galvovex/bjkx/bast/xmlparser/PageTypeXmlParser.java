/*
 * Builds a tree of XmlObject nodes rooted at an XmlPage from an XML page response, in one pass of
 * a pull parser. Each recognised start tag makes one node from its attributes and pushes it on a
 * stack. Number attributes are read through helpers that fall back to defaults. The matching end
 * tag pops the node and hands it to the node below through that parent's addElement. For the
 * text-only tags directly under an item, it copies the text into the item's field instead. A
 * second stack of flags lets unrecognised tags pass through without touching the node stack.
 */
package com.galvovex.bjkx.bast.xmlparser;

import android.text.TextUtils;

import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.xmlparser.data.XmlBlock;
import com.galvovex.bjkx.bast.xmlparser.data.XmlButton;
import com.galvovex.bjkx.bast.xmlparser.data.XmlCList;
import com.galvovex.bjkx.bast.xmlparser.data.XmlCanal;
import com.galvovex.bjkx.bast.xmlparser.data.XmlClass;
import com.galvovex.bjkx.bast.xmlparser.data.XmlContent;
import com.galvovex.bjkx.bast.xmlparser.data.XmlContentList;
import com.galvovex.bjkx.bast.xmlparser.data.XmlCustom;
import com.galvovex.bjkx.bast.xmlparser.data.XmlEntity;
import com.galvovex.bjkx.bast.xmlparser.data.XmlFImg;
import com.galvovex.bjkx.bast.xmlparser.data.XmlImage;
import com.galvovex.bjkx.bast.xmlparser.data.XmlItem;
import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;
import com.galvovex.bjkx.bast.xmlparser.data.XmlOrder;
import com.galvovex.bjkx.bast.xmlparser.data.XmlPage;
import com.galvovex.bjkx.bast.xmlparser.data.XmlRecommend;
import com.galvovex.bjkx.bast.xmlparser.data.XmlSong;
import com.galvovex.bjkx.bast.xmlparser.data.XmlText;

import java.io.InputStream;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PageTypeXmlParser extends XmlParser {
	/**
	 * Element names are compared with equalsIgnoreCase, so <Block> and <block> build the same
	 * node.
	 */
	private final String TAG_PAGE = "page";
	private final String TAG_BLOCK = "block";
	private final String TAG_ITEM = "item";
	private final String TAG_TEXT = "text";
	private final String TAG_IMG = "img";
	private final String TAG_BUTTON = "button";
	private final String TAG_CONTENT_LIST = "content_list";
	private final String TAG_CONTENT = "content";
	private final String TAG_ORDER = "order";
	private final String TAG_CANAL = "canal";
	private final String TAG_CLASS = "class";
	private final String TAG_RECOMMEND = "recommend";
	private final String TAG_CLIST = "clist";
	private final String TAG_ENTITY = "entity";
	private final String TAG_SONG = "song";
	private final String TAG_FIMG = "fimg";
	
	/**
	 * Attribute names go to getAttributeValue(null, name), which matches the name exactly. So
	 * subtitle and subTitle, or vType and viewType, are separate attributes, and the item branch
	 * reads one as a fallback for the other.
	 */
	private final String ATTR_TYPE = "type";
	private final String ATTR_ATTR = "attr";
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
	private final String ATTR_VIEWTYPE = "viewType";
	private final String ATTR_LINK = "link";
	private final String ATTR_IMG = "img";
	private final String ATTR_PUBTIME = "pubtime";
	private final String ATTR_TOPIMG = "topimg";
	private final String ATTR_PN = "pn";
	private final String ATTR_ISTOP = "istop";
	private final String ATTR_TITLE = "title";
	private final String ATTR_SUB_TITLE = "subtitle";
	private final String ATTR_SUB_TITLE_NEW = "subTitle";
	private final String ATTR_SELECTED = "selected";
	private final String ATTR_SELECT = "select";
	private final String ATTR_NUM = "num";
	private final String ATTR_TOTALNUM = "totalnum";
	private final String ATTR_ID = "id";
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
	private final String ATTR_LEVEL = "level";
	private final String ATTR_COPYRIGHT = "copyright";
	private final String ATTR_CONTENTID = "contentid";
	private final String ATTR_PRICE = "price";
	private final String ATTR_SIZE = "size";
	private final String ATTR_VALID_DATE = "valid_date";
	private final String ATTR_ORDERURL = "order_url";
	private final String ATTR_USERSERVICEINFO = "userserviceinfo";
	private final String ATTR_P = "p";
	private final String ATTR_COVER_IMAGE = "cover_img";
	private final String ATTR_IDS = "ids";
	private final String ATTR_TOTALPAGENUM="totalPageNum";
	private final String ATTR_COUNT = "count";
	private final String ATTR_CURRENTPAGE= "currentpage";
	private final String ATTR_JDT_LIST = "jdt_list";
	private final String ATTR_DURL = "doggerelDetailUrl";
	private final String ATTR_COMMENT_NUM = "cnum";
	private final String ATTR_COLLECT = "collect";
	private final String ATTR_AUTHOR = "author";
	private final String ATTR_CONTENT = "content";
	private final String ATTR_NEWS_ID = "news_id";
	private final String ATTR_CATEGORY_ID = "categoryId";
	// An item's text-only child tags, such as <name>诗名</name>; their text goes into the item field
	// of the same name (see setItemText). <content> is one of them only directly under an item.
	private final String[] ITEM_TEXT_TAGS = {"name", "author", "content", "share_url", "comment_num",
			"comment_time", "user_mobile", "nunbuer", "newUrl"};
	
	public PageTypeXmlParser(){}

    /**
     * Returns the XmlPage with every recognised descendant attached below it. After the null
     * check, any exception is printed and replaced by a ParserException built without it.
     */
    @Override
	public XmlPage parse(InputStream is) throws ParserException {
		
		// This check sits outside the try, so a null stream surfaces as a plain RuntimeException
		// rather than ParserException.
		if (is == null) {
			throw new RuntimeException();
		}
		try {
			// 创建一个解析xml的工厂对象
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// 获得解析xml的对象
			XmlPullParser xpp = factory.newPullParser();
			// 指定需要解析的数据和编码方式
			xpp.setInput(is, null);
			// The START_DOCUMENT event replaces this null before any tag is read, so a document
			// without a <page> element still returns an empty page instead of null.
			XmlPage xmlPage = null;
			// block对象
			XmlBlock xmlBlock = null;
			// item对象
			XmlItem xmlItem = null;
			// button对象
			XmlButton xmlButton = null;
			// img对象
			XmlImage xmlImg = null;
			// text对象
			XmlText xmlText = null;
			// 推荐信息
			XmlRecommend xmlRecommend = null;
			// 状态信息
			XmlCList xmlCList = null;
			// 订购信息
			XmlOrder xmlOrder = null;
			// 费用信息
			XmlClass xmlClass = null;
			// 栏目信息
			XmlCanal xmlCanal = null;
			//entity信息
			XmlEntity xmlEntity = null;
			//song对象
			XmlSong xmlSong = null;
			//name组件 或者其他自定义组件
			XmlCustom xmlCustom = null;
			//content对象
			XmlContent xmlContent = null;
					
			// This stack holds the currently open elements. Every recognised start tag pushes
			// exactly one object, and each such element's end tag folds the top entry into the one below it.
			Stack<XmlObject> stack = new Stack<XmlObject>();
			// One entry per open element: whether its start tag pushed an object.
			Stack<Boolean> opened = new Stack<Boolean>();
			// 获得产生的事件
			int eventType = xpp.getEventType();
			// Each pass handles the current event, then advances with next() at the bottom of the
			// loop. START_TAG and END_TAG must stay balanced so both stacks shrink back in step.
			while (eventType != XmlPullParser.END_DOCUMENT) {
			    String name;
			    switch (eventType) {
					// 开始
					case XmlPullParser.START_DOCUMENT: {
						// After setInput the first event is START_DOCUMENT, so this placeholder
						// exists even if no <page> tag follows. A <page> tag replaces it, and the
						// placeholder is then dropped.
						xmlPage = new XmlPage();
						break;
					}
					case XmlPullParser.START_TAG: {
					    name = xpp.getName();
					    // The stack size before this tag decides, at the end of the branch chain,
					    // whether the tag pushed a node.
					    int depth = stack.size();
						
						// The page node stays at the bottom of the stack and is also held in
						// xmlPage, which is what the method returns.
						if (name.equalsIgnoreCase(TAG_PAGE)) {
							xmlPage = new XmlPage();
							int command = parseIntAttributeValue(xpp, ATTR_RESULT);
							// A missing or non-numeric result attribute parses to 0 and is
							// therefore treated as success; the news and account services answer
							// 1000 for success. The code itself is kept for the callers.
							xmlPage.setResponse_code(command);
							if (command == 0 || command == 1000) {//0是成功
								xmlPage.setResponse(XmlPage.RESPONSE_SUCCESS);
							} else {//非0是失败
								xmlPage.setResponse(XmlPage.RESPONSE_FAILURE);
							}
							xmlPage.setShow_info(xpp.getAttributeValue(null, ATTR_SHOW_INFO));
							xmlPage.setLastModify(xpp.getAttributeValue(null, ATTR_LASTMODIFY));
							stack.push(xmlPage);
						} else if (name.equalsIgnoreCase(TAG_BLOCK)) {
							xmlBlock = new XmlBlock();
							// Missing or non-numeric type, product_type, num and totalnum all
							// become 0.
							int blockType = parseIntAttributeValue(xpp, ATTR_TYPE);
							xmlBlock.setBlockType(blockType);
							int prodcutType = parseIntAttributeValue(xpp,ATTR_PRODUCT_TYPE);
							xmlBlock.setProductType(prodcutType);
							int num = parseIntAttributeValue(xpp, ATTR_NUM);
							xmlBlock.setNum(num);
							int totalnum = parseIntAttributeValue(xpp, ATTR_TOTALNUM);
							xmlBlock.setTotalnum(totalnum);
							String topicBrief = xpp.getAttributeValue(null, ATTR_TOPIC_BRIEF);
							xmlBlock.setTopicBrief(topicBrief);
							// Unlike the int attributes, a missing curtime does not become 0; it
							// takes the current clock time from parseLongAttributeValue.
							long currTime = parseLongAttributeValue(xpp, ATTR_CURTIME);
							xmlBlock.setCurrentTime(currTime);
							xmlBlock.setTitle(xpp.getAttributeValue(null, ATTR_TITLE));
							xmlBlock.setHref(xpp.getAttributeValue(null,ATTR_HREF));
							xmlBlock.setId(xpp.getAttributeValue(null, ATTR_ID));
							xmlBlock.setCount(xpp.getAttributeValue(null, ATTR_COUNT));
							String currentpage = xpp.getAttributeValue(null, ATTR_CURRENTPAGE);
							xmlBlock.setCurrentpage(currentpage);
							String memberLevel = xpp.getAttributeValue(null, ATTR_MEMLEVEL);
							// A digits-only memlevel is stored as an int, for example "3" becomes
							// 3. Anything else, such as "vip" or "-1", is kept as a string in a
							// separate field. A digit string beyond int range makes
							// Integer.valueOf throw, and the whole parse ends in ParserException.
							if (!TextUtils.isEmpty(memberLevel)) {
								if (TextUtils.isDigitsOnly(memberLevel)) {
									xmlBlock.setMemlevel(Integer.valueOf(memberLevel));
								} else {
									xmlBlock.setMemberlevel(memberLevel);
								}
							}
							xmlBlock.setPrice(parseIntAttributeValue(xpp, ATTR_PRICE));
							xmlBlock.setOrderUrl(xpp.getAttributeValue(null, ATTR_ORDERURL));
							xmlBlock.setPrice(parseIntAttributeValue(xpp, ATTR_PRICE));
							xmlBlock.setCollect(xpp.getAttributeValue(null, ATTR_COLLECT));
							stack.push(xmlBlock);
							
						} else if (name.equalsIgnoreCase(TAG_ITEM)) {
							xmlItem = new XmlItem();					
							xmlItem.setTitle(xpp.getAttributeValue(null,ATTR_TITLE));
							xmlItem.setLink(xpp.getAttributeValue(null,ATTR_LINK));
							xmlItem.setSelect(xpp.getAttributeValue(null, ATTR_SELECT));
							xmlItem.setLevel(xpp.getAttributeValue(null, ATTR_LEVEL));
							
							//此处流程：如果不是TextUtils.isEmpty(strHref)，strHref = xpp.getAttributeValue(null, ATTR_HREF);
							//如果TextUtils.isEmpty(strHref)strHref = xpp.getAttributeValue(null, ATTR_URL);
							String strHref = xpp.getAttributeValue(null, ATTR_HREF);
							// When both href and url are absent, getAttributeValue gives null and
							// the item's href stays null.
							if (TextUtils.isEmpty(strHref)) {
								strHref = xpp.getAttributeValue(null, ATTR_URL);
								xmlItem.setHref(strHref);
							} else {
								xmlItem.setHref(xpp.getAttributeValue(null, ATTR_HREF));
							}
							xmlItem.setDl(xpp.getAttributeValue(null,ATTR_DL));
							String pid = xpp.getAttributeValue(null, ATTR_PID);
							String id = xpp.getAttributeValue(null, ATTR_ID);
							// An empty or missing pid falls back to the short attribute p.
							if (!TextUtils.isEmpty(pid)) {
								xmlItem.setPid(pid);
							} else {
								xmlItem.setPid(xpp.getAttributeValue(null, ATTR_P));
							}
							xmlItem.setId(id);
							int num = parseIntAttributeValue(xpp, ATTR_NUM);
							xmlItem.setNum(num);
							int selected = parseIntAttributeValue(xpp, ATTR_SELECTED);
							// Only a positive number marks the item selected: "1" gives true,
							// while "0", a missing value or "-2" give false.
							xmlItem.setSelected(selected > 0 ? true : false);
							String img = xpp.getAttributeValue(null, ATTR_IMG);
							// cover_img is read only when img is missing or empty.
							if (TextUtils.isEmpty(img)){
								img = xpp.getAttributeValue(null, ATTR_COVER_IMAGE);
							}
							xmlItem.setImg(img);
							xmlItem.setAttr(parseIntAttributeValue(xpp, ATTR_ATTR));
							String vType = xpp.getAttributeValue(null, ATTR_VTYPE);
							if(TextUtils.isEmpty(vType)){
								vType = xpp.getAttributeValue(null, ATTR_VIEWTYPE);
							}
							xmlItem.setvType(vType);
							xmlItem.setPubTime(xpp.getAttributeValue(null, ATTR_PUBTIME));
							xmlItem.setProductName(xpp.getAttributeValue(null, ATTR_PN));
							xmlItem.setTopImg(xpp.getAttributeValue(null, ATTR_TOPIMG));
							int blocktype = parseIntAttributeValue(xpp, ATTR_BLOCK_TYPE);
							xmlItem.setBlocktype(blocktype);
							int top = parseIntAttributeValue(xpp, ATTR_ISTOP);
							xmlItem.setTop(top);
							int subsribe = parseIntAttributeValue(xpp, ATTR_SUBSCRIBE);
							xmlItem.setSubscribed(subsribe);
							xmlItem.setCreateTime(xpp.getAttributeValue(null, ATTR_CREATETIME));
							xmlItem.setPopularize_word(xpp.getAttributeValue(null, ATTR_POPULARIZE_WORD));
							xmlItem.setName(xpp.getAttributeValue(null, ATTR_NAME));
							xmlItem.setOrder_url(xpp.getAttributeValue(null, ATTR_ORDERURL));
							xmlItem.setPrice(xpp.getAttributeValue(null, ATTR_PRICE));
							// The generic type attribute of an item is stored as its cType.
							int  type = parseIntAttributeValue(xpp,ATTR_TYPE);
							xmlItem.setcType(type);
							xmlItem.setMemLevel(xpp.getAttributeValue(null, ATTR_MEMLEVEL));
							// title, pubtime and topimg are set a second time here. The lowercase
							// subtitle attribute wins; subTitle is read only when it is empty.
							String title = xpp.getAttributeValue(null, ATTR_TITLE);
							String subTitle = xpp.getAttributeValue(null, ATTR_SUB_TITLE);
							if (TextUtils.isEmpty(subTitle)) {
								subTitle = xpp.getAttributeValue(null, ATTR_SUB_TITLE_NEW);
							}
							String pubtime = xpp.getAttributeValue(null, ATTR_PUBTIME);
							String topimg = xpp.getAttributeValue(null, ATTR_TOPIMG);
							String jdtlist = xpp.getAttributeValue(null, ATTR_JDT_LIST);
							String doggerelurl = xpp.getAttributeValue(null, ATTR_DURL);
							String cnum = xpp.getAttributeValue(null, ATTR_COMMENT_NUM);                   //cnum评论数
							xmlItem.setTitle(title);
							xmlItem.setSubTitle(subTitle);
							xmlItem.setJdt_list(jdtlist);
							xmlItem.setPubTime(pubtime);
							xmlItem.setTopImg(topimg);						
							xmlItem.setDoggerelDetailUrl(doggerelurl);
							xmlItem.setCnum(cnum);
							xmlItem.setAuthor(xpp.getAttributeValue(null, ATTR_AUTHOR));
							// This attribute value is only a first setting. A <content> or
							// <author> child element reaches setItemText at its end tag, which
							// comes later, and overwrites it.
							xmlItem.setContent(xpp.getAttributeValue(null, ATTR_CONTENT));
							// news_id and categoryId become 0 when absent or not a plain integer.
							xmlItem.setNewsId(parseIntAttributeValue(xpp, ATTR_NEWS_ID));
							xmlItem.setCategoryId(parseIntAttributeValue(xpp, ATTR_CATEGORY_ID));
							stack.push(xmlItem);
							
						} else if (name.equalsIgnoreCase(TAG_BUTTON)) {
							xmlButton = new XmlButton();
							int show = parseIntAttributeValue(xpp, ATTR_SHOW);
							//此处show只有等于1才会true
							if (show == 1) {
								xmlButton.setShow(true);
							} else {
								xmlButton.setShow(false);
							}
							// The button's own type attribute is parsed like the block's, with 0
							// for missing input.
							int buttonType = parseIntAttributeValue(xpp, ATTR_TYPE);
							xmlButton.setButtonType(buttonType);
							xmlButton.setHref(xpp.getAttributeValue(null, ATTR_HREF));
							xmlButton.setName(xpp.getAttributeValue(null, ATTR_NAME));
							xmlButton.setPrice(xpp.getAttributeValue(null, ATTR_PRICE));
							stack.push(xmlButton);
						} else if (name.equalsIgnoreCase(TAG_IMG)) {
							xmlImg = new XmlImage();
							xmlImg.setSrc(xpp.getAttributeValue(null, ATTR_SRC));
							xmlImg.setHref(xpp.getAttributeValue(null, ATTR_HREF));
							stack.push(xmlImg);
						} else if(name.equalsIgnoreCase(TAG_TEXT)) {
							xmlText = new XmlText();
							xmlText.setName(xpp.getAttributeValue(null, ATTR_NAME));
							xmlText.setText(xpp.getAttributeValue(null, ATTR_VALUE));
							xmlText.setHref(xpp.getAttributeValue(null, ATTR_HREF));
							stack.push(xmlText);
						} else if(name.equalsIgnoreCase(TAG_RECOMMEND)) {
							// A recommend node carries no attributes; it only collects its
							// children at their end tags.
							xmlRecommend = new XmlRecommend();
							Log.d("recommend push stack");
							stack.push(xmlRecommend);
							
						} else if(name.equalsIgnoreCase(TAG_CLIST)) {
							//状态信息
							xmlCList = new XmlCList();
							// totalnum and totalPageNum are read as ints, 0 when absent.
							xmlCList.setTotalNum(parseIntAttributeValue(xpp, ATTR_TOTALNUM));
							xmlCList.setTotalPageNum(parseIntAttributeValue(xpp, ATTR_TOTALPAGENUM));
							Log.d("clist push stack");
							stack.push(xmlCList);
							
						} else if(name.equalsIgnoreCase(TAG_ORDER)) {
							//订购信息 
							xmlOrder = new XmlOrder();
							// Only classNum is taken from an order tag; the class nodes under it
							// are attached as children.
							int classNum = parseIntAttributeValue(xpp, ATTR_CLASSNUM);
							xmlOrder.setClassNum(classNum);
							Log.d("order class num == " + classNum);
							stack.push(xmlOrder);
							
						} else if(name.equalsIgnoreCase(TAG_CLASS)) {
							//费用信息
							xmlClass = new XmlClass();
							int buy_factor = parseIntAttributeValue(xpp, ATTR_BUY_FACTOR);
							int fee_factor = parseIntAttributeValue(xpp, ATTR_FEE_FACTOR);
							int fee_mothed = parseIntAttributeValue(xpp, ATTR_FEE_TYPE);
							// base_price is parsed as a float, for example "12.5" gives 12.5f, and
							// 0.0 when missing or malformed.
							float base_price = parseFloatAttributeValue(xpp, ATTR_BASE_PRICE);
							Log.d("class buy_factor = " + buy_factor);
							Log.d("class fee_factor = " + fee_factor);
							Log.d("class fee_type = " + fee_mothed);
							Log.d("class base_price = " + base_price);
							xmlClass.setBase_price(base_price);
							xmlClass.setBuy_factor(buy_factor);
							xmlClass.setFee_factor(fee_factor);
							xmlClass.setFee_type(fee_mothed);
							xmlClass.setContent_list_url(xpp.getAttributeValue(null, ATTR_CONTENT_LIST_URL));
							stack.push(xmlClass);
							
						} else if(name.equalsIgnoreCase(TAG_CANAL)) {
							//栏目信息 
							xmlCanal = new XmlCanal();
							int id = parseIntAttributeValue(xpp, ATTR_ID);
							// serviceid is parsed as an int, while canalServiceid is kept as the
							// raw string.
							int serviceId = parseIntAttributeValue(xpp, ATTR_SERVICEID);
							// The same fee_factor attribute name is read as an int here and in the
							// class branch.
							int canal_fee_factor = parseIntAttributeValue(xpp, ATTR_FEE_FACTOR);
							float fee_price = parseFloatAttributeValue(xpp, ATTR_FEE_PRICE);
							String canpActive_serviceid = xpp.getAttributeValue(null, ATTR_CANALSERVICEID);
							Log.d("canal id = " + id);
							Log.d("canal serviceId = " + serviceId);
							Log.d("canal canalServiceId = " + canpActive_serviceid);
							Log.d("canal fee_factor = " + canal_fee_factor);
							Log.d("canal fee_price = " + fee_price);
							xmlCanal.setId(id);
							xmlCanal.setServiceId(serviceId);
							xmlCanal.setCanal_serviceId(canpActive_serviceid);
							xmlCanal.setFee_factor(canal_fee_factor);
							xmlCanal.setFee_price(fee_price);
							//订购命令头
							xmlCanal.setOrder_cmd(xpp.getAttributeValue(null, ATTR_ORDER_CMD));
							//退订命令
							xmlCanal.setUnsub_cmd(xpp.getAttributeValue(null, ATTR_UNSUB_CMD));
							xmlCanal.setAttach_info(xpp.getAttributeValue(null, ATTR_ATTACH_INFO));
							xmlCanal.setName(xpp.getAttributeValue(null, ATTR_NAME));
							xmlCanal.setMemLevel( xpp.getAttributeValue(null, ATTR_MEMLEVEL));
							stack.push(xmlCanal);
							
						} else if(name.equalsIgnoreCase(TAG_ENTITY)) {
							xmlEntity=new XmlEntity();
							// ids is stored unsplit, exactly as it appears in the attribute.
							xmlEntity.setIds(xpp.getAttributeValue(null, ATTR_IDS));
							Log.d("entity ids = " + xmlEntity.getIds());					
							stack.push(xmlEntity);
							
						} else if(name.equalsIgnoreCase(TAG_CONTENT_LIST)) {
							//设置 内容列表url
							XmlContentList xml=new XmlContentList();
							String contentlist=xpp.getAttributeValue(null, ATTR_URL);
							xml.setUrl(contentlist);
							stack.push(xml);
							
						} else if(name.equalsIgnoreCase(TAG_SONG)) {
							//歌曲
							xmlSong=new XmlSong();
							xmlSong.setSongid(xpp.getAttributeValue(null, ATTR_SONG_ID));
							xmlSong.setSong_name(xpp.getAttributeValue(null, ATTR_SONG_NAME));
							xmlSong.setSinger(xpp.getAttributeValue(null, ATTR_SINGER));
							xmlSong.setSong_preview_url(xpp.getAttributeValue(null, ATTR_SONG_PREVIEW_URL));
							xmlSong.setMemlevel(xpp.getAttributeValue(null, ATTR_MEMLEVEL));
							stack.push(xmlSong);
							
						}else if(name.equalsIgnoreCase(TAG_CONTENT) && stack.peek().getType() != XmlObject.TYPE_ITEM){
                        	
							xmlContent=new XmlContent();
                        	int type = parseIntAttributeValue(xpp, ATTR_TYPE);
                        	xmlContent.setTypeid(type);
                        	
                        	xmlContent.setCopyright(xpp.getAttributeValue(null, ATTR_COPYRIGHT));
                        	xmlContent.setContentid(xpp.getAttributeValue(null, ATTR_CONTENTID));
                        	xmlContent.setPrice(xpp.getAttributeValue(null, ATTR_PRICE));
                        	xmlContent.setSize(xpp.getAttributeValue(null, ATTR_SIZE));
                        	xmlContent.setValid_date(xpp.getAttributeValue(null, ATTR_VALID_DATE));
                        	xmlContent.setOrder_url(xpp.getAttributeValue(null, ATTR_ORDERURL));
                        	xmlContent.setUserserviceinfo(xpp.getAttributeValue(null, ATTR_USERSERVICEINFO));
							stack.push(xmlContent);
                        
                        }
						else if (name.equalsIgnoreCase(TAG_FIMG)){
							// Only src is read from an fimg tag.
							XmlFImg fImg = new XmlFImg();
							fImg.setSrc(xpp.getAttributeValue(null, ATTR_SRC));
							stack.push(fImg);
						} else if (isItemTextTag(name)) {
							//自定义节点name 或者其他文本节点; the text follows as a TEXT event
							xmlCustom = new XmlCustom(name, null);
							stack.push(xmlCustom);
						}
						// Pushing one flag per start tag, recognised or not, keeps this stack
						// aligned with element nesting. For <block><foo/></block>, block records
						// true and foo records false.
						opened.push(stack.size() > depth);
						break;
					}
					case XmlPullParser.TEXT: {
						// Text is kept only while a text-only tag is the innermost node. If the
						// tag holds several TEXT events, each one replaces the previous text.
						if (!stack.isEmpty() && stack.peek() instanceof XmlCustom) {
							((XmlCustom) stack.peek()).setText(xpp.getText());
						}
						break;
					}
					case XmlPullParser.END_TAG: {
					    name = xpp.getName();
					    // A false flag means the start tag pushed nothing, so folding here would
					    // detach the wrong pair of nodes.
					    if (!opened.pop()) {
					        break;
					    }
						
						// Nothing is popped for </page>, so the page remains the bottom entry.
						if (name.equalsIgnoreCase(TAG_PAGE)) {
							//page组件之后不再出现，不捕获
						} else{
							// A recognised root element other than <page> is alone on the stack,
							// so it never folds anywhere and the returned page stays empty.
							if(stack.size()>=2){
								// 弹出子节点并挂到父节点下
								XmlObject child=stack.pop();
								XmlObject parent=stack.pop();//父节点
								// The parent's numeric type picks the cast and the addElement to
								// call. With any other parent type, for example an img or text
								// node, only the parent is pushed back and the child is dropped.
								if(parent.getType()==1){
									((XmlBlock)parent).addElement(child);
								}
								else if(parent.getType()==4){
									// A text-only child fills the item's field and is not kept
									// as a child node.
									if (child instanceof XmlCustom) {
										// Under a block, page or other listed parent, an XmlCustom
										// is added as an ordinary child instead.
										setItemText((XmlItem) parent, (XmlCustom) child);
									} else {
										((XmlItem) parent).addElement(child);
									}
								}
								else if(parent.getType()==6)
									{((XmlPage)parent).addElement(child);}
								else if(parent.getType()==14)
									{((XmlRecommend)parent).addElement(child);}
								else if(parent.getType()==18)
									{((XmlCList)parent).addElement(child);}
								else if(parent.getType()==12)
									{((XmlClass)parent).addElement(child);}
								else if(parent.getType()==13)
									{((XmlOrder)parent).addElement(child);}
								else if(parent.getType()==20)
									{((XmlSong)parent).addElement(child);}
								// The parent goes back on top so that its later siblings' children
								// and its own end tag find it there.
								stack.push(parent);
							}
						}
						break;
					}
			    }
			    // next reports an element's text, entities included, as one TEXT event; only an
			    // open text-only tag takes it, so whitespace between other tags changes nothing.
			    eventType = xpp.next();
			}
			
			// This is the page from the last <page> start tag, or the START_DOCUMENT placeholder
			// if there was none.
			return xmlPage;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new ParserException();
        }
	}
	
	/**
	 * Linear, case-insensitive search, so "NAME" and "Name" also count as text-only tags.
	 */
	private boolean isItemTextTag(String name) {
		for (String tag : ITEM_TEXT_TAGS) {
			if (tag.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The name keeps the case used in the document, so each test ignores case to match the tags
	 * accepted by isItemTextTag. A name outside the nine listed leaves the item unchanged.
	 */
	private void setItemText(XmlItem item, XmlCustom custom) {
		String name = custom.getName();
		String text = custom.getText();
		if (name.equalsIgnoreCase("name")) {
			item.setName(text);
		} else if (name.equalsIgnoreCase("author")) {
			item.setAuthor(text);
		} else if (name.equalsIgnoreCase("content")) {
			item.setContent(text);
		} else if (name.equalsIgnoreCase("share_url")) {
			item.setShare_url(text);
		} else if (name.equalsIgnoreCase("comment_num")) {
			item.setComment_num(text);
		} else if (name.equalsIgnoreCase("comment_time")) {
			item.setComment_time(text);
		} else if (name.equalsIgnoreCase("user_mobile")) {
			item.setUserMobile(text);
		} else if (name.equalsIgnoreCase("nunbuer")) {
			item.setNunbuer(text);
		} else if (name.equalsIgnoreCase("newUrl")) {
			item.setNewsUrl(text);
		}
	}

	/**
	 * Returns 0 when the attribute is missing, empty or not an integer. For example "12a" makes
	 * parseInt throw; the trace is printed and 0 comes back.
	 */
	private int parseIntAttributeValue(XmlPullParser xpp, String name) {
		int value = 0;
		try {
			String tmp = xpp.getAttributeValue(null, name);
			if (tmp != null && !tmp.equals("")) {
				value = Integer.parseInt(tmp);
			}
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Same defaults as the int helper, returning 0.0f for a missing, empty or malformed value.
	 */
	private float parseFloatAttributeValue(XmlPullParser xpp, String name) {
		float value = 0.0F;
		try {
			String tmp = xpp.getAttributeValue(null, name);
			if (tmp != null && !tmp.equals("")) {
				value = Float.parseFloat(tmp);
			}
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Defaults to System.currentTimeMillis() rather than 0, so a missing or malformed value yields
	 * the time of parsing.
	 */
	private long parseLongAttributeValue(XmlPullParser xpp, String name) {
		long value = System.currentTimeMillis();
		try {
			String tmp = xpp.getAttributeValue(null, name);
			if (tmp != null && !tmp.equals("")) {
				value = Long.parseLong(tmp);
			}
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
		return value;
	}

	/**
	 * 
	 * @return jdt_list
	 */
	public String getATTR_JDT_LIST() {
		// Exposes the attribute name used for the item's jdt_list value, not a parsed value.
		return ATTR_JDT_LIST;
	}
	
	
}
