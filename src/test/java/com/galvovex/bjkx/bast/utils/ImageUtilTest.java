package com.galvovex.bjkx.bast.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {

	@Test
	public void aPicturePageNamesItsFirstImageBlock() throws Exception {
		// The page is GBK-encoded. The result is the base URL plus the first img's block_id, 12;
		// the second img, 13, is ignored.
		byte[] page = "<html><title>封面</title><p><img block_id=\"12\" width=\"300\" height=\"400\"/><img block_id=\"13\"/></p></html>".getBytes("GBK");
		assertEquals("file:///cache/7/12", ImageUtil.FetchBitmpUrl(RuntimeEnvironment.getApplication(), page, null, "file:///cache/7/"));
		// A page with no img gives null.
		assertNull(ImageUtil.FetchBitmpUrl(RuntimeEnvironment.getApplication(), "<p>文字</p>".getBytes("GBK"), null, "file:///cache/7/"));
	}
}
