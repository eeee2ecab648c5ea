package com.galvovex.bjkx.bast.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.galvovex.bjkx.bast.xmlparser.data.XmlBlock;
import com.galvovex.bjkx.bast.xmlparser.data.XmlButton;
import com.galvovex.bjkx.bast.xmlparser.data.XmlClass;
import com.galvovex.bjkx.bast.xmlparser.data.XmlImage;
import com.galvovex.bjkx.bast.xmlparser.data.XmlItem;
import com.galvovex.bjkx.bast.xmlparser.data.XmlOrder;
import com.galvovex.bjkx.bast.xmlparser.data.XmlPage;
import com.galvovex.bjkx.bast.xmlparser.data.XmlText;

@RunWith(RobolectricTestRunner.class)
public class PageTypeXmlParserTest {

	/**
	 * The XML is handed over as UTF-8 bytes.
	 */
	static XmlPage parse(String xml) throws ParserException {
		return new PageTypeXmlParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void newsListPageGivesBlockAndItems() throws Exception {
		// The block's type and totalnum are read as ints, while count stays a string.
		XmlPage page = parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<page result=\"0\" lastmodify=\"20140101120000\">\n"
				+ "  <block type=\"18\" id=\"65\" title=\"科技头条\" num=\"2\" totalnum=\"40\" count=\"40\" currentpage=\"1\">\n"
				+ "    <item id=\"1001\" title=\"Title A\" subtitle=\"Sub A\" href=\"http://h/n/1001.html\" img=\"http://h/i/1001.jpg\"\n"
				+ "          pubtime=\"2014-01-01 12:00\" pn=\"北京科协\" istop=\"1\" attr=\"2\" cnum=\"3\" doggerelDetailUrl=\"http://h/d/1001\"/>\n"
				+ "    <item id=\"1002\" title=\"Title B\" subTitle=\"Sub B\" url=\"http://h/n/1002.html\" cover_img=\"http://h/i/1002.jpg\"/>\n"
				+ "  </block>\n"
				+ "</page>");
		// Result "0" counts as a response, and "1000" does too; "1001" does not.
		assertTrue(page.isResponse());
		assertEquals("20140101120000", page.getLastModify());
		// The whitespace between tags adds no elements: the page holds only the block.
		assertEquals(1, page.getElements().size());
		XmlBlock block = (XmlBlock) page.getElements().get(0);
		assertEquals(18, block.getBlockType());
		assertEquals(40, block.getTotalnum());
		assertEquals("40", block.getCount());
		assertEquals(2, block.getElements().size());

		XmlItem a = (XmlItem) block.getElements().get(0);
		assertEquals("1001", a.getId());
		assertEquals("Sub A", a.getSubTitle());
		assertEquals("http://h/n/1001.html", a.getHref());
		// The istop "1" is read as 1; an item without it gets 0.
		assertEquals(1, a.getIsTop());
		assertEquals(2, a.getAttr());
		assertEquals("3", a.getCnum());
		// The pn attribute is read as the product name.
		assertEquals("北京科协", a.getProductName());
		assertEquals("http://h/d/1001", a.getDoggerelDetailUrl());

		// the fallbacks: subTitle, url and cover_img stand in for subtitle, href and img
		XmlItem b = (XmlItem) block.getElements().get(1);
		assertEquals("Sub B", b.getSubTitle());
		assertEquals("http://h/n/1002.html", b.getHref());
		assertEquals("http://h/i/1002.jpg", b.getImg());
		assertEquals(0, b.getIsTop());
	}

	@Test
	public void magazinePageKeepsNestingAndPageButtons() throws Exception {
		XmlPage page = parse("<page result=\"0\"><block type=\"6\" id=\"m1\" title=\"Mag\">"
				+ "<item id=\"p1\" title=\"科普画报\" isSubscribe=\"1\" memlevel=\"3\" pid=\"P001\" dl=\"http://h/m.xeb\">"
				+ "<img src=\"http://h/cover.jpg\"/><text name=\"简介\" value=\"intro\"/></item>"
				+ "<order classNum=\"1\"><class fee_type=\"1\" base_price=\"5.0\" content_list_url=\"http://h/list.do\">"
				+ "<canal id=\"1\" serviceid=\"100\" name=\"SMS\"/></class></order>"
				+ "<content type=\"1\" contentid=\"c1\"><entity ids=\"1\"/></content>"
				+ "</block><button type=\"1002\" show=\"1\" href=\"http://h/try.do\" name=\"试读\"/></page>");
		// The button is a direct child of the page, so it comes second, after the block.
		assertEquals(2, page.getElements().size());
		XmlBlock block = (XmlBlock) page.getElements().get(0);
		XmlItem item = (XmlItem) block.getElements().get(0);
		// isSubscribe is read through getSubcribed.
		assertEquals(1, item.getSubcribed());
		assertEquals("3", item.getMemLevel());
		assertEquals("P001", item.getPid());
		assertEquals("http://h/m.xeb", item.getDl());
		// The item's children keep their document order: the image first, then the text.
		assertEquals("http://h/cover.jpg", ((XmlImage) item.getElements().get(0)).getSrc());
		XmlText text = (XmlText) item.getElements().get(1);
		assertEquals("简介", text.getName());
		assertEquals("intro", text.getText());

		XmlOrder order = (XmlOrder) block.getElements().get(1);
		XmlClass cls = (XmlClass) order.getElements().get(0);
		assertEquals("http://h/list.do", cls.getContent_list_url());
		// The canal is the class's single child.
		assertEquals(1, cls.getElements().size());
		// <content type="1"> keeps its own node type, so its child does not break the parse
		assertEquals(3, block.getElements().size());

		XmlButton button = (XmlButton) page.getElements().get(1);
		// Button type 1002 is the try-read button, and show "1" makes it shown.
		assertEquals(XmlButton.TYPE_BUTTON_TRY_READ_PAPER, button.getButtonType());
		assertTrue(button.isShow());
	}

	@Test
	public void newsServicePagesGiveCodeCollectAndItemTexts() throws Exception {
		XmlPage collected = parse("<page result=\"1000\" show_info=\"ok\"><block collect=\"1\"/></page>");
		assertTrue(collected.isResponse());
		assertEquals(1000, collected.getResponse_code());
		// collect is kept as a string.
		assertEquals("1", ((XmlBlock) collected.getElements().get(0)).getCollect());

		XmlPage busy = parse("<page result=\"1001\"/>");
		assertFalse(busy.isResponse());
		assertEquals(1001, busy.getResponse_code());

		// "my voice": the values are the item's child text tags
		XmlPage voices = parse("<page result=\"1000\"><block>\n"
				+ "  <item id=\"v1\" doggerelDetailUrl=\"http://h/d/1\">\n"
				+ "    <name>诗名</name><content>a &amp; b</content><comment_time>2014-01-01 12:00:00</comment_time>\n"
				+ "    <user_mobile>13800000000</user_mobile><nunbuer>5</nunbuer><newUrl>http://h/n/1</newUrl>\n"
				+ "  </item>\n"
				+ "</block></page>");
		XmlItem voice = (XmlItem) ((XmlBlock) voices.getElements().get(0)).getElements().get(0);
		assertEquals("诗名", voice.getName());
		// The entity "&amp;" in the text is decoded.
		assertEquals("a & b", voice.getContent());
		assertEquals("2014-01-01 12:00:00", voice.getComment_time());
		assertEquals("13800000000", voice.getUserMobile());
		assertEquals("5", voice.getNunbuer());
		assertEquals("http://h/n/1", voice.getNewsUrl());
		// Child text tags fill the item's fields and add no elements, so the list stays null.
		assertNull(voice.getElements());

		// a collected article and a poem's detail with its share address
		XmlPage items = parse("<page result=\"1000\"><block>"
				+ "<item news_id=\"1001\" categoryId=\"65\" istop=\"1\" title=\"T\"/>"
				+ "<item id=\"7\" name=\"静夜思\" author=\"李白\" content=\"床前明月光\"><share_url>http://h/s/7</share_url></item>"
				+ "</block></page>");
		XmlBlock block = (XmlBlock) items.getElements().get(0);
		XmlItem article = (XmlItem) block.getElements().get(0);
		// With news_id, istop is read through getIsTop_.
		assertEquals(1001, article.getNewsId());
		assertEquals(65, article.getCategoryId());
		assertEquals(1, article.getIsTop_());
		XmlItem poem = (XmlItem) block.getElements().get(1);
		assertEquals("李白", poem.getAuthor());
		// Here content comes from an attribute; in the voice page above it came from a child tag.
		// Both forms are read.
		assertEquals("床前明月光", poem.getContent());
		assertEquals("静夜思", poem.getName());
		// share_url comes from a child tag.
		assertEquals("http://h/s/7", poem.getShare_url());
	}

	@Test
	public void anUnknownChildTagLeavesItsItemAndBlockOpen() throws Exception {
		XmlPage page = parse("<page result=\"0\"><block type=\"18\" id=\"65\">"
				+ "<item id=\"1001\" title=\"A\"><extra/></item>"
				+ "<item id=\"1002\" title=\"B\"/>"
				+ "</block></page>");
		// The unknown <extra/> must not close the item or the block early. The second item still
		// lands in the same block, and the page still has one element.
		assertEquals(1, page.getElements().size());
		XmlBlock block = (XmlBlock) page.getElements().get(0);
		assertEquals(2, block.getElements().size());
		assertEquals("1002", ((XmlItem) block.getElements().get(1)).getId());
	}

	@Test(expected = ParserException.class)
	public void brokenDocumentThrowsParserException() throws Exception {
		// An unclosed block must surface as ParserException, not as another exception.
		parse("<page result=\"0\"><block></page>");
	}
}
