package com.galvovex.bjkx.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void saveOverwritesCopiesAndReadsUtf8() throws Exception {
		// Neither a/b nor c exists yet, so saveFile and copyFileTo have to create the folders.
		String path = tmp.getRoot() + "/a/b/page.html";
		// The first content is longer, so a tail left over after the second save would show in the
		// text read back.
		assertTrue(FileUtil.saveFile("旧的很长的内容".getBytes("UTF-8"), path));
		assertTrue(FileUtil.saveFile("科协".getBytes("UTF-8"), path));
		assertTrue(FileUtil.copyFileTo(path, tmp.getRoot() + "/c/copy.html"));
		assertEquals("科协", FileUtil.readTxtFile(tmp.getRoot() + "/c/copy.html"));
		// A missing file reads as the empty string, not as null or an exception.
		assertEquals("", FileUtil.readTxtFile(tmp.getRoot() + "/missing"));
	}

	@Test
	public void missingPathsAndRecursiveDelete() throws Exception {
		assertFalse(FileUtil.isExist(null));
		assertFalse(FileUtil.deleteFile(null));
		File dir = tmp.newFolder("temphtml");
		FileUtil.saveFile(new byte[] { 1 }, dir + "/x/y.html");
		// deleteAll removes the nested folder and its file as well as the folder itself.
		FileUtil.deleteAll(dir);
		assertFalse(dir.exists());
	}
}
