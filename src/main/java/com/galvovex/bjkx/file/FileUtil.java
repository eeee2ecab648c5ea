package com.galvovex.bjkx.file;

import android.text.TextUtils;

import com.galvovex.bjkx.bast.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers on plain paths. A null or empty path counts as a missing file.
 */
public class FileUtil {

	public static boolean isExist(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	public static boolean deleteFile(String path) {
		// False when the path is empty, the file is missing or the delete fails.
		return isExist(path) && new File(path).delete();
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void deleteAll(File file) {
		// listFiles is null for a plain file or an unreadable folder, which ends the recursion.
		// Children go first because a folder that is not empty cannot be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		// The result is ignored, so a partial delete is not reported.
		file.delete();
	}

	/**
	 * Writes data to path, replacing any file there and creating missing folders.
	 */
	public static boolean saveFile(byte[] data, String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null) {
			// A failed mkdirs is not checked; opening the file below then throws, and the save
			// returns false.
			parent.mkdirs();
		}
		OutputStream os = null;
		try {
			// Truncates any file already at the path.
			os = new FileOutputStream(file);
			os.write(data);
			return true;
		} catch (IOException e) {
			Log.w("save file " + path + " failed", e);
			return false;
		} finally {
			close(os);
		}
	}

	public static boolean copyFileTo(String srcPath, String destPath) {
		try {
			// readBytes closes the input stream; a missing source throws FileNotFoundException and
			// gives false.
			return saveFile(readBytes(new FileInputStream(srcPath)), destPath);
		} catch (IOException e) {
			Log.w("copy " + srcPath + " failed", e);
			return false;
		}
	}

	/**
	 * The file's text read as UTF-8, or "" when it can't be read.
	 */
	public static String readTxtFile(String path) {
		try {
			return new String(readBytes(new FileInputStream(path)), "UTF-8");
		} catch (IOException e) {
			Log.w("read " + path + " failed", e);
			return "";
		}
	}

	/**
	 * All the stream's bytes; the stream is closed.
	 */
	public static byte[] readBytes(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return bos.toByteArray();
		} finally {
			close(is);
		}
	}

	/**
	 * Accepts null, for a stream that never opened; close errors are swallowed.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
