/*
 * Manages downloaded music files as a shelf made of a directory of mp3 files plus a
 * LocalMusicFilePersistence table. addMusicFile takes a completed MusicFileTask, renames its file
 * into the shelf directory, copies the task's fields into a MusicFile row, inserts it and can set
 * the file as the phone ringtone. deleteMusicFile removes the row first and then the file.
 * cleanShelf reconciles the two sides, deleting mp3 files that have no row and rows whose file is
 * gone. Each database call opens its own persistence object and closes it; play and pause do no
 * work and report true.
 */
package com.galvovex.bjkx.bast.mag;

import android.content.Context;
import android.text.TextUtils;

import com.lorraro.xeb.parser.IXebFileInputStream;
import com.lorraro.xeb.parser.IXebParser;
import com.lorraro.xeb.parser.XebFileInputStreamJavaImpl;
import com.lorraro.xeb.parser.XebParserImpl;
import com.galvovex.bjkx.bast.db.DatabaseHelper;
import com.galvovex.bjkx.bast.db.Expression;
import com.galvovex.bjkx.bast.db.LocalMusicFilePersistence;
import com.galvovex.bjkx.bast.download.task.MusicFileTask;
import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.entity.MusicFile;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.utils.MagPrefs;
import com.galvovex.bjkx.bast.utils.Utils;
import com.galvovex.bjkx.file.FileUtil;
import com.galvovex.bjkx.file.LocalFileManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Files live under the PATH_KEY_MUSICFILE directory with an mp3 suffix; the database lists which of
 * them belong to the shelf.
 */
public class MusicFileShelfManager implements IMusicFileShelfManager {

	private Context mContext;
	private LocalFileManager mLocalFileManager;
	private MagPrefs prefs;
	/**
	 * Suffix given to every file moved onto the shelf, and the filter cleanShelf uses to pick
	 * files in the directory.
	 */
	String MUSICFILE_SUFFIX = "mp3";

	public MusicFileShelfManager(Context context) {
		this.mContext = context;
		mLocalFileManager = new LocalFileManager(context);
		prefs = new MagPrefs(mContext);
	}

	public boolean addMusicFile(MusicFileTask task) {
		boolean isSuccess = false;
		if (task == null) {
			Log.w("unexcepted null task while adding paper to shelf");
		} else if (task.isCompleted() == false) {
			Log.w("unexcepted task status while adding paper to shelf");
		} else {
			String xebPath = task.getFilePath();
			File file = new File(xebPath);
			// The source must be a readable regular file; otherwise nothing is moved and false is
			// returned.
			if (file.exists() && file.isFile() && file.canRead()) {
				xebPath = this.moveFileToMusicFileShelf(xebPath);
				if (!TextUtils.isEmpty(xebPath)) {
					// The task's path is updated first, so the MusicFile row records the shelf
					// location rather than the download location.
					task.setFilePath(xebPath);
					MusicFile music = new MusicFile();
					music.setId(task.getId());
					music.setFilePath(task.getFilePath());
					music.setFileSize(task.getFileSize());
					music.setSongid(task.getSongid());
					music.setSong_name(task.getSong_name());
					music.setSinger(task.getSinger());
					music.setSong_preview_url(task.getSong_preview_url());
					music.setSong_page_url(task.getSong_page_url());
					music.setCopyright(task.getCopyright());
					music.setContentid(task.getContentid());
					music.setDurl(task.getUrl());
					music.setImg(task.getImg());
					music.setType(task.getType());
					music.setLimit(task.getLimit());
					music.setAsRingTone(task.getAsRingTone());
					// Success is the result of the insert.
					isSuccess = addMusicFileToShelf(music);
					// The ringtone is set whether or not the insert succeeded, and it does not
					// change the returned result.
					if (task.getAsRingTone() == 1) {
						Utils.setTelRingtone(mContext, music.getFilePath());
					}
				}
			} else {
				Log.w("The specified file is not exist or can not read");
			}
		}
		return isSuccess;
	}

	public boolean deleteMusicFile(MusicFile music) {
		boolean isSuccess = false;
		if (music == null) {
			Log.w("unexcepted the paper object while del it");
		} else if (TextUtils.isEmpty(music.getFilePath())) {
			Log.w("invalid file path param when delete local paper file");
		} else {
			// The row is deleted before the file. If the row delete fails, the file is left alone.
			// If the file delete fails after the row is gone, false is returned with the row
			// already removed.
			boolean result = removeMusicFileFromShelf(music);
			if (result) {
				if (FileUtil.deleteFile(music.getFilePath())) {
					isSuccess = true;
				}
			}
		}
		return isSuccess;
	}

	public boolean playMusicFile(MusicFile music) {
		return true;
	}

	public boolean pauseMusicFile(MusicFile music) {
		return true;
	}

	public List<Cache> queryMusicFileItems(String currenUserId, int start, int end) {
		List<Cache> list = new ArrayList<Cache>();
		LocalMusicFilePersistence lpp = new LocalMusicFilePersistence(mContext);
		lpp.open();
		
		// currenUserId is inserted as the whole WHERE clause, so the argument must itself be a
		// valid SQL condition. In SQLite, LIMIT a,b means offset a and count b, so start 20 and
		// end 10 give rows 21 to 30.
		StringBuilder expression = new StringBuilder();
		expression.append("SELECT * FROM ");
		expression.append("musicfile");
		expression.append(" WHERE ");
		expression.append(currenUserId);
		expression.append(" ORDER BY ");
		expression.append(DatabaseHelper.MagazineColumns.finishDownloadTime);
		expression.append(" DESC");
		expression.append(" LIMIT ");
		expression.append(start);
		expression.append(",");
		expression.append(end);
		expression.append(";");

		Log.d("expression = " + expression.toString());
		list = lpp.query(expression.toString());

		lpp.close();
		return list;
	}

	public void removeExpiredMusicFile() {
	
	}

	public void removeExpiredDeleteMusicFileRecord() {

	}
	
	public List<MusicFile> loadMusicFileList() {
		LocalMusicFilePersistence lpp = new LocalMusicFilePersistence(mContext);
		lpp.open();
		// No conditions are added, and every returned row is cast to MusicFile.
		Expression expression = new Expression();
		List<Cache> list = lpp.query(expression);
		lpp.close();
		List<MusicFile> pList = new ArrayList<MusicFile>();
		for (Cache cahce : list) {
			MusicFile music = (MusicFile) cahce;
			pList.add(music);
		}
		return pList;
	}

	public void cleanShelf() {
		if (mLocalFileManager == null) {
			Log.e("The local file manager is null while sync the paper shelf");
		} else {
			String filePath = mLocalFileManager.getPath(mLocalFileManager.PATH_KEY_MUSICFILE);
			File xebDirectory = new File(filePath);
			if (xebDirectory.exists() && xebDirectory.canRead() && xebDirectory.isDirectory()) {
				// 只针对mp3后缀的文件
				File[] files = xebDirectory.listFiles(new XebFileNameFilter(MUSICFILE_SUFFIX));
				// Reconciliation runs only when the directory holds at least one mp3 file; with
				// none, stale rows are left in the table.
				if (files.length > 0) {
					LocalMusicFilePersistence lpp = new LocalMusicFilePersistence(mContext);
					lpp.open();
					Expression expression = new Expression();
					List<Cache> list = lpp.query(expression);
					// Files are matched to rows by exact string comparison of the absolute path
					// with each row's stored path.
					for (File f : files) {
						if (f.exists() && f.isFile() && f.canRead()) {
							String path = f.getAbsolutePath();
							if (!isExist(list, path)) {
								f.delete();
							}
						} else {
							Log.w("The specified file is not exist or can not read");
						}
					}

					// Rows whose stored path no longer exists on disk are deleted by id. The same
					// lpp stays open across both passes and is closed once at the end.
					for (Cache cache : list) {
						if (cache instanceof MusicFile) {
							MusicFile music = (MusicFile) cache;
							File file = new File(music.getFilePath());
							if (!file.exists()) {
								Expression delExp = new Expression();
								delExp.eq(DatabaseHelper.MagazineColumns.id.toString(), music.getId());
								lpp.delete(delExp);
							}
						}
					}
					lpp.close();
				}
			}
		}
	}

	/**
	 * Linear scan; returns true at the first MusicFile whose stored path equals filePath exactly,
	 * and false for a null or empty list.
	 */
	private boolean isExist(List<Cache> list, String filePath) {
		boolean exist = false;
		if (list != null && !list.isEmpty()) {
			for (Cache cache : list) {
				if (cache instanceof MusicFile) {
					MusicFile music = (MusicFile) cache;
					if (music != null) {
						if (music.getFilePath().equals(filePath)) {
							return true;
						}
					}
				}
			}
		}
		return exist;
	}

	/**
	 * Deletes by music id; a count of zero or less is logged and reported as failure.
	 */
	private boolean removeMusicFileFromShelf(MusicFile music) {
		boolean isSuccess = false;
		LocalMusicFilePersistence lpp = new LocalMusicFilePersistence(mContext);
		lpp.open();
		Expression expression = new Expression();
		expression.eq(DatabaseHelper.MusicFileColumns.id.toString(), music.getId());
		int num = lpp.delete(expression);
		lpp.close();
		if (num <= 0) {
			Log.w("fail to delete the paper record from db");
		} else {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * Moves the downloaded file into the music shelf directory.
	 * 
	 * @param filePath
	 * @return the new path, or null if the move failed
	 */
	private String moveFileToMusicFileShelf(String filePath) {
		String path = null;
		File tempXeb = new File(filePath);
		String musicFileShelfPath = mLocalFileManager.getPath(mLocalFileManager.PATH_KEY_MUSICFILE);
		// The new name keeps the part between the last separator and the last dot and swaps in the
		// mp3 suffix, so /dl/song.tmp becomes <shelf>/song.mp3.
		path = musicFileShelfPath
				+ File.separatorChar
				+ filePath.substring(filePath.lastIndexOf(File.separatorChar) + 1,
						filePath.lastIndexOf('.')) + "." + MUSICFILE_SUFFIX;
		File xeb = new File(path);
		// If a file already exists at the target path, nothing is renamed and that path is still
		// returned.
		if (!xeb.exists()) {
			boolean result = tempXeb.renameTo(xeb);
			if (!result) {
				path = null;
			}
		}

		return path;
	}

	/**
	 * Returns the xeb parser's checkFileSize answer for the file; any exception gives false, and
	 * release is then skipped.
	 */
	private boolean validateXebFile(String filePath) {
		boolean result = false;
		IXebParser xebParser = new XebParserImpl();
		try {
			IXebFileInputStream xebFis = new XebFileInputStreamJavaImpl();
			xebFis.setInput(filePath);
			xebParser.setXebFileInputStream(xebFis);
			result = xebParser.checkFileSize();
			xebParser.release();
		} catch (Exception e) {
			Log.e("throw the exception when validate the xeb file size");
		}
		return result;
	}

	/**
	 * Success means the insert returned a value above zero.
	 */
	private boolean addMusicFileToShelf(MusicFile music) {
		boolean isSuccess = false;
		LocalMusicFilePersistence lpp = new LocalMusicFilePersistence(mContext);
		lpp.open();
		long num = lpp.insert(music);
		lpp.close();
		if (num > 0) {
			isSuccess = true;
		}
		return isSuccess;
	}

	private long buildPubTime(String date) {
		// Parses a yyyy-MM-dd date in the default time zone to epoch milliseconds. When parsing
		// throws, for example on a null or malformed string, the current time is used instead.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long rst = 0;
		try {
			rst = sdf.parse(date).getTime();
		} catch (Exception e) {
			e.printStackTrace();
			rst = System.currentTimeMillis();
		}
		return rst;
	}

	
}
