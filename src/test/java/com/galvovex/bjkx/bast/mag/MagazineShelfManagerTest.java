package com.galvovex.bjkx.bast.mag;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galvovex.bjkx.bast.download.task.ITaskStatus;
import com.galvovex.bjkx.bast.download.task.MagazineXebTask;
import com.galvovex.bjkx.file.LocalFileManager;
import com.galvovex.bjkx.server.Images;
import com.galvovex.bjkx.server.XebWriter;
import com.galvovex.bjkx.testing.FreshDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MagazineShelfManagerTest {
	@Rule
	public final FreshDevice device = new FreshDevice();

	/** Puts the issue on the shelf as a finished download of the file name would: its file, cover and row. */
	public static void shelve(Application app, String id, String vType, String fileName, XebWriter issue) throws Exception {
		// The file goes into the download folder under the given name with the ".xebt" suffix.
		// addMagazine then takes it from there.
		File download = new File(new LocalFileManager(app).getPath("key_download"), fileName + ".xebt");
		FileOutputStream out = new FileOutputStream(download);
		out.write(issue.toBytes());
		out.close();
		MagazineXebTask task = new MagazineXebTask();
		task.setId(id);
		task.setProductName("科学|" + id);
		task.setvType(vType);
		task.setFilePath(download.getPath());
		// Only a task marked complete is expected to be shelved; addMagazine must report true.
		task.setStatus(ITaskStatus.STATUS_COMPLETE);
		assertTrue(new MagazineShelfManager(app).addMagazine(task));
	}

	@Test
	public void theCleanupKeepsTheCoversOfTheIssuesOnTheShelfOnly() throws Exception {
		Application app = FreshDevice.withSdCardAndDeviceId();
		XebWriter issue = new XebWriter("XEBP", "1.0");
		// This image is the source of the cover file named "10203" that the test checks for.
		issue.addImage(5, Images.jpeg("cover", 60, 80), 60, 80);
		// the file is named after its URL, not after the issue's id
		shelve(app, "10203", "0", "bjkjb-2014-07", issue);
		File covers = new File(new LocalFileManager(app).getPath("key_cover"));
		// A cover for an id with no shelf row, which the cleanup must delete.
		File stale = new File(covers, "10199");
		assertTrue(stale.createNewFile());

		new MagazineShelfManager(app).cleanShelf();
		// Covers are named by issue id, so "10203" survives even though its file is named
		// differently.
		assertTrue(new File(covers, "10203").exists());
		assertFalse(stale.exists());
	}
}
