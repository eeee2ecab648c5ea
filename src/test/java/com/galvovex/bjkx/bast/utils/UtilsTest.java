package com.galvovex.bjkx.bast.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void addPhoneNumberWithoutAStoredPhoneStillOpensTheQuery() {
		// A fresh device has no phone stored, so mbe is empty. The "?" is added because the URL
		// has no query yet.
		String url = Utils.addPhoneNumber(context, "http://app.magazine.example/kxInter/orderif/sub.do");
		assertEquals("http://app.magazine.example/kxInter/orderif/sub.do?mbe=", url);
		// Callers append "&..." next, which must land in the query.
		assertEquals("http://a.example/x.do?cs=141&mbe=", Utils.addPhoneNumber(context, "http://a.example/x.do?cs=141"));
	}

	@Test
	public void newsTextHelpers() {
		// "&amp;" becomes "&", so the parameters separate again.
		assertEquals("http://a.example/l.do?cid=1&page=2", Utils.replaceURL("http://a.example/l.do?cid=1&amp;page=2"));
		// Full-width letters, digits, comma and the ideographic space become their ASCII forms.
		assertEquals("AB 1,", Utils.ToDBC("ＡＢ\u3000１，"));
		// Breaks after every 4 characters; the last, shorter line gets no trailing newline.
		assertEquals("abcd\nefgh\nij", Utils.toMultiLine("abcdefghij", 4));
		// Keeps the first 3 and last 4 digits and masks the 4 between; a value that is not a phone
		// number comes back unchanged.
		assertEquals("139****1111", Utils.getAsteriskUserMobile("13900001111"));
		assertEquals("小明", Utils.getAsteriskUserMobile("小明"));
	}
}
