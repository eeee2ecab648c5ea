package com.lorraro.xeb.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvovex.bjkx.server.XebWriter;
import com.lorraro.xeb.common.XebBlockInfo;
import com.lorraro.xeb.common.XebHeaderInfo;
import com.lorraro.xeb.common.XebImageBlock;
import com.lorraro.xeb.common.XebTextBlock;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Writes files with the server's XebWriter and reads them back through XebParserImpl from a real
 * file on disk, so both sides must agree on the format.
 */
public class XebParserImplTest {
	private static final String OPF = "<package><metadata><dc:Title>科普画报</dc:Title><dc:identifier>42</dc:identifier></metadata></package>";
	private static final String SHORT_PAGE = "<html><title>短</title></html>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Forty paragraphs keep this page well above the 110-byte boundary that
	 * eachTextCipherVariantRoundTrips relies on, while SHORT_PAGE stays below it.
	 */
	private static String longPage() {
		StringBuilder sb = new StringBuilder("<html><head><title>第一篇文章</title></head><body>");
		for (int i = 0; i < 40; i++) {
			sb.append("<p>科学与生活 ").append(i * 7919).append("</p>");
		}
		return sb.append("<img block_id=\"3\" width=\"120\" height=\"80\"/></body></html>").toString();
	}

	/**
	 * Bytes vary with their position, so a shifted or truncated image block fails the array
	 * comparison.
	 */
	private static byte[] image(int size) {
		byte[] b = new byte[size];
		for (int i = 0; i < size; i++) {
			b[i] = (byte) (i * 31 + 7);
		}
		return b;
	}

	/**
	 * The parser reads through a file input stream by path, so the bytes are written and closed
	 * before setInput.
	 */
	private XebParserImpl open(byte[] file) throws Exception {
		File f = tmp.newFile();
		FileOutputStream out = new FileOutputStream(f);
		out.write(file);
		out.close();
		IXebFileInputStream in = new XebFileInputStreamJavaImpl();
		in.setInput(f.getAbsolutePath());
		XebParserImpl parser = new XebParserImpl();
		parser.setXebFileInputStream(in);
		return parser;
	}

	/**
	 * Text blocks are compared after decoding as GBK, so the Chinese in OPF and the pages must
	 * survive GBK.
	 */
	private static String text(XebParserImpl parser, int id) throws Exception {
		return new String(((XebTextBlock) parser.loadBlock(parser.getBlockInfo(id))).getData(), "GBK");
	}

	@Test
	public void writtenFileParsesBackToTheSameBlocks() throws Exception {
		XebWriter writer = new XebWriter("XEBJ", "1.0");
		writer.addText(4, OPF);
		byte[] cover = image(3000);
		writer.addImage(5, cover, 300, 400);
		writer.addImage(2, image(90), 120, 80);
		writer.addText(6, "<h3><a title=\"要闻\" block_id=\"4\"><span>第一篇文章</span></a></h3>");
		writer.addText(0, longPage());
		byte[] file = writer.toBytes();
		XebParserImpl parser = open(file);

		XebHeaderInfo header = parser.getHeaderInfo();
		assertEquals(file.length, header.getFileSize());
		assertEquals(5, header.getBlockNum());
		assertEquals("1.0", header.getVersion().trim());
		assertTrue(parser.checkFileSize());
		int[] types = { 4, 5, 2, 6, 0 };
		assertEquals(types.length, parser.getBlockTable().size());
		// Block ids are one-based and follow the order the blocks were added: id 1 is the OPF, id
		// 5 the long page.
		for (int id = 1; id <= types.length; id++) {
			XebBlockInfo info = parser.getBlockInfo(id);
			assertEquals(id, info.getXbiID());
			assertEquals(types[id - 1], info.getXbiType());
			assertEquals(types[id - 1] == 0, info.isXbiPagination());
		}
		assertEquals(OPF, text(parser, 1));
		assertEquals(longPage(), text(parser, 5));
		XebImageBlock coverBlock = (XebImageBlock) parser.loadBlock(parser.getBlockInfo(2));
		assertEquals(300, coverBlock.getWidth());
		assertEquals(400, coverBlock.getHeight());
		assertEquals(XebImageBlock.IMAGE_TYPE_JPEG, coverBlock.getImageType());
		// Only the first cover.length bytes are compared, so bytes the block holds past the image
		// do not fail the test.
		assertArrayEquals(cover, Arrays.copyOf(coverBlock.getData(), cover.length));
		assertArrayEquals(image(90), Arrays.copyOf(parser.loadBlock(parser.getBlockInfo(3)).getData(), 90));
	}

	@Test
	public void fileWhoseSizeFieldDisagreesIsRefused() throws Exception {
		XebWriter writer = new XebWriter("XEBP", "1.0");
		writer.addText(0, SHORT_PAGE);
		byte[] file = writer.toBytes();
		// A file one byte longer than its header states must fail the check.
		assertFalse(open(Arrays.copyOf(file, file.length + 1)).checkFileSize());
		file[0]++;
		assertFalse(open(file).checkFileSize());
	}

	@Test
	public void eachTextCipherVariantRoundTrips() throws Exception {
		XebWriter writer = new XebWriter("XEBJ", "1.0");
		// AES whole block (> 0, and 0 up to 110 bytes); seed + AES/RC4/XOR (0 above 110, < 0)
		int[][] cases = { { 1, 0 }, { 0, 0 }, { 0, 1 }, { -1, 1 }, { -1, 0 } };
		for (int[] c : cases) {
			writer.setTextEncrypt(c[0]);
			writer.addText(0, c[1] == 1 ? longPage() : SHORT_PAGE);
		}
		XebParserImpl parser = open(writer.toBytes());
		for (int id = 1; id <= cases.length; id++) {
			XebBlockInfo info = parser.getBlockInfo(id);
			assertEquals(cases[id - 1][0], info.getXbiEncrypt());
			// SHORT_PAGE must stay at or under 110 and longPage above it, or the cases no longer
			// reach their cipher variant.
			assertEquals(cases[id - 1][1] == 1, info.getXbiComLength() > 110);
			assertEquals(cases[id - 1][1] == 1 ? longPage() : SHORT_PAGE, text(parser, id));
		}
	}
}
