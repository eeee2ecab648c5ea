package com.galvovex.bjkx.bast.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.galvovex.bjkx.bast.xmlparser.data.XebOpfBlock;
import com.galvovex.bjkx.bast.xmlparser.data.XmlResponse;
import com.galvovex.bjkx.bast.xmlparser.data.XmlResponseItem;
import com.galvovex.bjkx.bast.xmlparser.data.XmlRsp;

/**
 * The parsers of the server's response replies and of a .xeb file's OPF block.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyXmlParsersTest {

	/**
	 * The fixtures hold Chinese text, so the bytes are UTF-8, the encoding the declarations name;
	 * any other charset would change the strings the parsers see.
	 */
	static InputStream in(String xml) {
		return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void responseGivesUserAndItems() {
		XmlResponse r = new ResponseTypeXmlParser().parse(in("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<response result=\"0\" user_id=\"U1001\" nickName=\"Nick\" member_level=\"3\" user_province=\"200\""
				+ " comment_list=\"http://h/c\" picUrl=\"http://h/head.png\">\n"
				+ "  <item msgId=\"M1\" name=\"第1期\" productId=\"P1\" href=\"http://h/m1.xeb\" filesize=\"123456\" updateType=\"1\" title=\"v2.0\"/>\n"
				+ "  <time value=\"3600\"/><free value=\"1\"/>\n"
				+ "</response>"));
		// The result attribute becomes the numeric response code: "0" gives 0.
		assertEquals(0, r.getResponse_code());
		assertEquals("U1001", r.getUid());
		assertEquals("Nick", r.getUserName());
		assertEquals("200", r.getUserProvince());
		assertEquals("http://h/head.png", r.getImgpath());
		// The interval and the free flag come from the time and free child elements, not from
		// attributes of response.
		assertEquals(3600, r.getInterval());
		assertTrue(r.isInFreeTime());
		XmlResponseItem item = r.getElements().get(0);
		assertEquals("M1", item.getMsgId());
		// One href attribute gives both the paper URL and the download URL.
		assertEquals("http://h/m1.xeb", item.getPaperUrl());
		assertEquals("http://h/m1.xeb", item.getDownloadUrl());
		assertEquals(123456, item.getFileSize());
		assertEquals(1, item.getUpdateType());
	}

	@Test
	public void opfBlockGivesTheIssueMetadata() {
		// No namespace is declared for the dc: prefix; the tags are matched by the names as
		// written.
		XebOpfBlock opf = new XebOpfBlockXmlParser().parse(in("<package><metadata><dc:Title>科普画报 2014-01</dc:Title>"
				+ "<dc:Description>desc</dc:Description><dc:identifier>MAG-2014-01</dc:identifier>"
				+ "<dc:Date>2014-01-01</dc:Date><dc:Type>2</dc:Type></metadata></package>"));
		assertEquals("科普画报 2014-01", opf.getTitle());
		assertEquals("desc", opf.getDescription());
		assertEquals("MAG-2014-01", opf.getIdentifier());
		assertEquals("2014-01-01", opf.getDate());
	}

	@Test
	public void opfTitleKeepsItsEscapedCharacter() {
		XebOpfBlock opf = new XebOpfBlockXmlParser().parse(in("<package><metadata>"
				+ "<dc:Title>科学 &amp; 生活</dc:Title></metadata></package>"));
		// The title is one string across the entity: "科学 ", then "&", then " 生活", not only the
		// piece after it.
		assertEquals("科学 & 生活", opf.getTitle());
	}

	@Test
	public void indentedRspKeepsCodeAndInfo() {
		// The indentation between the elements must not reach the code or the info.
		XmlRsp rsp = new RspTypeXmlParser().parse(in("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<rsp>\n  <code>0</code>\n  <info>订购成功 &amp; 已下发</info>\n</rsp>"));
		assertEquals("0", rsp.getCode());
		assertEquals("订购成功 & 已下发", rsp.getInfo());
	}
}
