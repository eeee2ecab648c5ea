package com.galvovex.bjkx.bast.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.galvovex.bjkx.bast.xmlparser.data.XmlPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void md5IsAlways32HexDigits() throws Exception {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Common.md5(""));
		// This digest starts with a zero byte, which must keep both of its digits.
		String md5 = Common.md5("jk8ssl");
		assertEquals("0000000018e6137ac2caab16074784a6", md5);
		assertEquals(32, md5.length());
	}

	@Test
	public void printInputStreamHandsBackTheWholeBody() throws Exception {
		// A null stream gives null back rather than throwing.
		assertNull(Common.printInputStream(null));
		InputStream is = Common.printInputStream(new ByteArrayInputStream("<page/>".getBytes("UTF-8")));
		byte[] body = new byte[16];
		// One read returns all 7 bytes of "<page/>" in UTF-8, well inside the 16-byte buffer.
		assertEquals(7, is.read(body));
	}

	@Test
	public void loadFileFromCacheParsesWhatTheCacheTaskSaved() throws Exception {
		// A file missing from the cache gives null, not an exception.
		assertNull(Common.loadFileFromCache(context, "missing.xml"));
		// Written to the context's cache directory, where loadFileFromCache looks the name up.
		FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), "home_tab.xml"));
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><page lastmodify=\"20130704\"></page>".getBytes("UTF-8"));
		out.close();
		XmlPage page = Common.loadFileFromCache(context, "home_tab.xml");
		assertEquals("20130704", page.getLastModify());
	}
}
