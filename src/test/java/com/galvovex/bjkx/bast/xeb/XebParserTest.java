package com.galvovex.bjkx.bast.xeb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvovex.bjkx.bast.entity.Magazine;
import com.galvovex.bjkx.server.XebWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XebParserTest {

	@Test
	public void pageIsCachedWithItsImageWhenTheIssueHasNoVType() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		byte[] picture = new byte[500];
		// The page image is filled with 0x5a so its cached copy cannot be confused with the
		// all-zero first image.
		Arrays.fill(picture, (byte) 0x5a);
		// Block ids follow the order of adding, counted from 1: first image 1, table of contents
		// 2, page 3, page image 4. The img's block_id "4" refers to this order.
		XebWriter writer = new XebWriter("XEBJ", "1.0");
		writer.addImage(5, new byte[200], 300, 400);
		writer.addText(6, "<h3><a title=\"要闻\" block_id=\"3\"><span>第一篇</span></a></h3>");
		writer.addText(0, "<html><head><title>第一篇</title></head><body><p>科学与生活</p>"
				+ "<img block_id=\"4\" width=\"120\" height=\"80\"/></body></html>");
		writer.addImage(2, picture, 120, 80);
		File file = new File(context.getFilesDir(), "issue.xeb");
		FileOutputStream out = new FileOutputStream(file);
		out.write(writer.toBytes());
		out.close();
		Magazine magazine = new Magazine();
		magazine.setId("42");
		magazine.setFilePath(file.getPath());

		XebParser parser = new XebParser(context, magazine);
		parser.init();
		assertEquals(1, parser.loadCoverBlockInfo().getXbiID());
		assertEquals(2, parser.loadContentTableBlockInfo().getXbiID());
		parser.load(3, false);

		String page = new String(Files.readAllBytes(new File(parser.getCachePath() + 3).toPath()), "UTF-8");
		// The page's img is rewritten to an fimg whose src points to the block's file in the
		// cache.
		assertTrue(page, page.contains("<p>科学与生活</p><fimg src=\"file://" + parser.getCachePath() + "4\""));
		byte[] cached = Files.readAllBytes(new File(parser.getCachePath() + 4).toPath());
		// Only the first 500 bytes are compared, so a longer cached file still passes.
		assertArrayEquals(picture, Arrays.copyOf(cached, picture.length));
	}
}
