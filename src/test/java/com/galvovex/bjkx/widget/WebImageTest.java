package com.galvovex.bjkx.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WebImageTest {

	@Test
	public void fileUrlIsReadFromDiskAndReportedBeginThenReady() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The file name carries no image extension; only the path in the file URL locates it.
		File page = new File(context.getFilesDir(), "301/12");
		page.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(page);
		// A real 4x4 PNG, so decoding succeeds and onComplete gets a bitmap.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		final StringBuilder events = new StringBuilder();
		SmartImageTask.OnCompleteHandler handler = new SmartImageTask.OnCompleteHandler() {
			@Override
			public void onBegin() {
				events.append("begin ");
			}

			@Override
			public void onComplete(Bitmap bitmap) {
				events.append(bitmap == null ? "none " : "ready ");
			}
		};
		// For a file URL, getBitmap returns the bitmap at once.
		assertNotNull(new WebImage("file://" + page.getPath()).getBitmap(context, handler));
		// Idling delivers any callbacks posted to the main thread before their order is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// begin must come before ready; "none" would mean that the decode gave null.
		assertEquals("begin ready ", events.toString());
	}
}
