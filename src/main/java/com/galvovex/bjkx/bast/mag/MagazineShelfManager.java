/*
 * Keeps a local shelf of downloaded magazine files in the XEB format: the files live in the
 * directory resolved by "key_xeb", their cover images live under "key_cover", and each magazine
 * has one database row. A finished download enters through addMagazine. There the parser checks
 * the file size, the file is renamed into the shelf directory, its image block is written out as
 * the cover, and a Magazine copied from the task is inserted. syncMagazineShelf does the reverse
 * import: shelf files with no row get a row, with title, id and date read from their OPF block.
 * cleanShelf removes files that have no row, and rows whose file is gone. Database methods open a
 * persistence object for each call, and the lock, read and position updates change the passed
 * Magazine before writing it back.
 */
package com.galvovex.bjkx.bast.mag;

import android.content.Context;
import android.text.TextUtils;

import com.lorraro.xeb.common.AbstractXebBlock;
import com.lorraro.xeb.common.XebBlockInfo;
import com.lorraro.xeb.common.XebHeaderInfo;
import com.lorraro.xeb.common.XebImageBlock;
import com.lorraro.xeb.common.XebTextBlock;
import com.lorraro.xeb.parser.IXebFileInputStream;
import com.lorraro.xeb.parser.IXebParser;
import com.lorraro.xeb.parser.XebFileInputStreamJavaImpl;
import com.lorraro.xeb.parser.XebParserImpl;
import com.galvovex.bjkx.bast.db.DatabaseHelper;
import com.galvovex.bjkx.bast.db.DeletedMagazinePersistence;
import com.galvovex.bjkx.bast.db.Expression;
import com.galvovex.bjkx.bast.db.LocalMagazinePersistence;
import com.galvovex.bjkx.bast.download.task.MagazineXebTask;
import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.entity.Magazine;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.utils.MagPrefs;
import com.galvovex.bjkx.bast.xmlparser.XebOpfBlockXmlParser;
import com.galvovex.bjkx.bast.xmlparser.XmlParser;
import com.galvovex.bjkx.bast.xmlparser.data.XebOpfBlock;
import com.galvovex.bjkx.file.FileUtil;
import com.galvovex.bjkx.file.LocalFileManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MagazineShelfManager implements IMagazineShelfManager{
	/**
	 * Resolves the shelf and cover directories by key. The sync and clean methods and
	 * saveCoverImage return early when it is null.
	 */
	private LocalFileManager mLocalFileManager = null;
	
	private Context mContext = null;
	/**
	 * Used both by the name filter when scanning and as the extension of moved files, so files
	 * moved onto the shelf are the ones later scans see.
	 */
	private final String PAPER_SUFFIX = "xeb";//XEB文件的扩展名
	/**
	 * Holds the counter that readMagazine raises the first time a magazine is read.
	 */
	private MagPrefs prefs;
	
	public MagazineShelfManager(Context context){
		mContext = context;
		mLocalFileManager = new LocalFileManager(mContext);
		prefs = new MagPrefs(mContext);
	}
	
	/**
	 * 锁定版本
	 * when it was locked,then it could not be deleted.
	 * 
	 * */
	@Override
	public boolean lockMagazine(Magazine paper)
	{		
		if(null == paper)
		{
			Log.w("unexcepted the paper object while unlock it");
			return false;
		}
		
		// Only deleteMagazine acts on the lock, and it reads the flag from the object it is given,
		// not from the stored row.
		return this.updateMagazineLockStatus(paper, true);
	}
	
	/**
	 * 解锁版本
	 * when it was unlocked,then it could be deleted.
	 * 
	 * */
	@Override
	public boolean unlockMagazine(Magazine paper)
	{		
		if(null == paper)
		{
			Log.w("unexcepted the paper object while unlock it");
			return false;
		}
		
		return this.updateMagazineLockStatus(paper, false);
	}
	
	/**
	 * 向版本书架添加版本
	 * 
	 * */
	@Override
	public boolean addMagazine(MagazineXebTask task)
	{
		boolean res = false;
		
		if(null == task)
		{
			Log.w("unexcepted null task while adding paper to shelf");
			return false;
		}
		
		// Only completed tasks are accepted; an incomplete task's file is never opened here.
		if(!task.isCompleted())
		{
			Log.w("unexcepted task status while adding paper to shelf");
			return false;
		}
		
		String paperFilePath = task.getFilePath();
		File paperFile = new File(paperFilePath);
		if(!(paperFile.exists() && paperFile.isFile() && paperFile.canRead()))
		{
			Log.w("The specified file is not exist or can not read");
			return false;
		}

		// Validation runs before the move, so a file that fails the size check stays at its
		// download path and never enters the shelf directory.
		boolean isValid = this.validateXebFile(paperFilePath);
		if(!isValid)
		{
			Log.w("The specified xeb file is invalid!");
			return false;
		}
		
		// From here on, a failure leaves the file in the shelf directory with no row; a later
		// syncMagazineShelf finds no row with that path and imports it.
		String newPaperFilePath = moveFileToMagazineShelf(paperFilePath);
		if(TextUtils.isEmpty(newPaperFilePath))
			return false;
		// The caller's task is pointed at the new location, because the old path no longer exists
		// after the rename.
		task.setFilePath(newPaperFilePath);
		
		Magazine paper = new Magazine();
		paper.setId(task.getId());
		paper.setUrl(task.getUrl());
		paper.setMagazineName(task.getMagazineName());
		paper.setProductName(task.getProductName());
		paper.setProductId(task.getProductId());
		paper.setFilePath(newPaperFilePath);
		paper.setProductDate(task.getProductDate());
		paper.setDescription(task.getDescription());
		paper.setCreateTaskTime(task.getCreateTaskTime());
		paper.setStartDownloadTime(task.getStartDownloadTime());
		paper.setFinishDownloadTime(task.getFinishDownloadTime());
		paper.setFailureTimes(task.getFailureTimes());
		paper.setFileSize(task.getFileSize());
		paper.setPubTime(task.getPubTime());
		paper.setPrice(task.getPrice());
		paper.setLock(task.isLock());
		paper.setLastReadTime(task.getLastReadTime());
		paper.setSkinId(task.getSkinId());
		paper.setPt(task.getPt());
		paper.setPoint(task.getPoint());
		paper.setRepeat(task.getRepeat());
		paper.setvType(task.getvType());
		
		//获取缩略图
		res = fetchThumbnailSubTitles(paper, paper.getFilePath());			
		// The cover is written under the magazine id before the row is inserted. A file with no
		// image block still yields true, so the row is then inserted without a cover path.
		if(res)
		{
			// Once the cover is saved, the result of the database insert is logged and returned.
			boolean flag = addMagazineToShelf(paper);
			Log.e(">>>>>>>>>>>add mag id="+paper.getId()+" "+flag);
			return flag;
		}
		
		return false;
	}
	
	/**
	 * 从版本书架删除版本
	 * 
	 * */
	@Override
	public boolean deleteMagazine(Magazine paper)
	{
		if(null == paper)
		{
			Log.w("unexcepted the paper object while del it");
			return false;
		}
		
		//已经锁定的版本，不允许删除
		if(paper.isLock())
		{
			Log.w("the paper can not be deleted because of it is locked");
			return false;
		}
		
		// The path is checked before the row is removed, so a magazine without a file path keeps
		// its row.
		String filePath = paper.getFilePath();
		if(TextUtils.isEmpty(filePath))
		{
			Log.w("invalid file path param when delete local paper file");
			return false;
		}
		
		// The row is removed first; if deleting the file fails afterwards, the record is already
		// gone and the method returns false.
		boolean res = this.removePaperFromShelf(paper);
		if(res)
		{
			// The result of deleting the cover is ignored; only deleting the XEB file decides the
			// return value.
			FileUtil.deleteFile(paper.getCoverPath());
			return FileUtil.deleteFile(filePath);
		}
		else
			return false;
	}
	
	/**
	 * 阅读版本
	 * 
	 * */
	@Override
	public boolean readMagazine(Magazine paper)
	{
		if(null == paper)
		{
			Log.w("unexcepted the paper object while read it");
			return false;
		}
		
		// A last-read time of zero or less marks a magazine never opened (addXebToPaperShelf
		// stores 0). Because the time is stamped below, each magazine raises the counter once.
		if(paper.getLastReadTime() <= 0)
		{
			prefs.addMagDownloadCount(1);
		}
		
		Log.e("mag last read time = " + paper.getLastReadTime());
		Log.e("mag count = " + prefs.getMagDownloadCount());
		
		LocalMagazinePersistence lpp = new LocalMagazinePersistence(mContext);
		lpp.open();
		// The timestamp is set on the caller's object before the update, so the object keeps it
		// even when the update changes no rows.
		paper.setLastReadTime(System.currentTimeMillis());
		int res = lpp.update(paper.getId(), paper);
		lpp.close();	
		
		Log.e("mag update id = " + res);
		if(res <=0)
		{
			Log.w("failure while excuting the update operation");
			return false;
		}
		
		return true;
	}

    /**
     * Builds raw SQL with the condition inserted verbatim, so the condition must be a non-empty
     * SQL boolean expression. Results are newest read first; offset 20 with limit 10 gives "LIMIT
     * 20,10", skipping 20 rows and returning up to 10.
     */
    public List<Cache> queryMagazineItems(String condition,int offset, int limit) {
        List<Cache> magazineList = new ArrayList<Cache>();
        LocalMagazinePersistence lpp = new LocalMagazinePersistence(mContext);
        lpp.open();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ").append("magazine").append(" WHERE ").append(condition)
        .append(" ORDER BY ").append(DatabaseHelper.MagazineColumns.lastReadTime)
        .append(" DESC LIMIT ").append(offset).append(",").append(limit).append(";");
        Log.d("expression = "+sql.toString());
        magazineList = lpp.query(sql.toString());
        lpp.close();
        return magazineList;
    }
	
	/**
	 * 更新版本阅读的当前图片页
	 * 
	 * */
	@Override
	public boolean updateMagazineLastReadPosition(Magazine paper, int currentArticleIndex)
	{
		// Stores the article index on the passed object and writes the whole object back by id;
		// true only if at least one row changed.
		if(null == paper)
		{
			Log.w("unexcepted the paper object while update the last read position");
			return false;
		}
		
		LocalMagazinePersistence lpp = new LocalMagazinePersistence(mContext);
		lpp.open();
		paper.setLastReadPosition(currentArticleIndex);
		int res = lpp.update(paper.getId(), paper);
		lpp.close();		
		
		if(res <=0)
		{
			Log.w("failure while update the last read position");
			return false;
		}
		
		return true;
	}
	
	/**
	 * 统计未读版本数量
	 * 
	 * */
	@Override
	public int statisticsUnreadMagazine()
	{
		// Loads every row matched by a condition-free Expression, casts each to Magazine, and
		// counts those whose isRead flag is false.
		int count = 0;
		
		LocalMagazinePersistence lpp = new LocalMagazinePersistence(mContext);
		lpp.open();
		List<Cache> list = lpp.query(new Expression());
		for(Cache t : list)
		{
			Magazine paper = (Magazine)t;
			
			if(!paper.isRead())
			{
				count++;
			}
		}
		lpp.close();
		
		return count;
	}
	
	/**
	 * 统计本地版本数量
	 * 
	 * */
	@Override
	public int statisticsMagazineCount()
	{
		// The count is the size of the full list loaded by a condition-free Expression; no COUNT
		// query is used.
		LocalMagazinePersistence lpp = new LocalMagazinePersistence(mContext);
		lpp.open();
		List<Cache> list = lpp.query(new Expression());
		lpp.close();		
		
		return list.size();
	}
	
	/**
	 * 删除过期未阅读的版本
	 * 
	 * */
	@Override
	public void removeExpiredMagazine()
	{
	}
	
	/**
	 * 删除过期未阅读的已删除版本记录
	 * 
	 * */
	@Override
	public void removeExpiredDeleteMagazineRecord()
	{
	}
	
	/**
	 * 加载本地版本列表
	 * 
	 * */
	@Override
	public List<Magazine> loadMagazineList()
	{
		// Rows are returned in the order the persistence query yields them, each cast from Cache
		// to Magazine.
		LocalMagazinePersistence lpp = new LocalMagazinePersistence(mContext);
		lpp.open();
		Expression expression = new Expression();
		List<Cache> list = lpp.query(expression);
		lpp.close();		
		
		List<Magazine> pList = new ArrayList<Magazine>();
		
		for(Cache cache : list)
		{
			Magazine paper = (Magazine)cache;
			pList.add(paper);
		}
		
		return pList;
	}
	
	/**
	 * 同步版本书架
	 * 
	 * */
	@Override
	public void syncMagazineShelf()
	{
		if(null == mLocalFileManager)
		{
			Log.e("The local file manager is null while sync the paper shelf");
			return;
		}
		
		// Uses the same directory key as moveFileToMagazineShelf, so downloaded files moved onto
		// the shelf are rescanned here.
		String dir = mLocalFileManager.getPath("key_xeb");
		File directory = new File(dir);
		if(!(directory.exists() && directory.canRead() && directory.isDirectory()))
		{
			return;
		};
		
		File[] files = directory.listFiles(new XebFileNameFilter(this.PAPER_SUFFIX));
		for(File f : files)
		{
			if(!(f.exists() && f.isFile() && f.canRead()))
			{
				Log.w("The specified file is not exist or can not read");
				continue;
			}
			
			String paperFilePath = f.getAbsolutePath();
			// A file is skipped when some row stores exactly this absolute path; other files are
			// validated and imported.
			boolean isDuplicated = this.isDuplicateFile(paperFilePath);
			if(isDuplicated)
			{
				continue;
			}
			
			this.addXebToPaperShelf(paperFilePath);
		}
	}
	
	/**
	 * 清除版本书架
	 * 
	 * */
	@Override
	public void cleanShelf()
	{
		if(null == mLocalFileManager)
		{
			Log.e("The local file manager is null while sync the paper shelf");
			return;
		}
		
		String dir = mLocalFileManager.getPath("key_xeb");
		File directory = new File(dir);
		if(!(directory.exists() && directory.canRead() && directory.isDirectory()))
		{
			return;
		};
		
		File[] list = directory.listFiles(new XebFileNameFilter(this.PAPER_SUFFIX));
		
		// With no XEB files in the directory the method returns before touching the database, so
		// rows are left as they are.
		if(list.length <= 0)
		{
			return;
		}
		
		LocalMagazinePersistence lpp = new LocalMagazinePersistence(mContext);
		lpp.open();
		Expression expression = new Expression();
		// Records are read once, and the same list drives both directory passes and the row pass.
		// A row deleted below for a missing file therefore still protected its cover in this run.
		List<Cache> recordList = lpp.query(expression);
		
		//清除没有版本记录的XEB文件和封面文件
		this.cleanXebDirectory(recordList);
		this.cleanCoverDirectory(recordList);
		
		// Rows whose file no longer exists are deleted by id; entries that are not Magazine are
		// skipped.
		for(Cache cache : recordList)
		{
			if(!(cache instanceof Magazine))
			{
				continue;
			}
			
			Magazine paper = (Magazine)cache;
			File file = new File(paper.getFilePath());
			if(!file.exists())
			{
				Expression delExp = new Expression();
				delExp.eq(DatabaseHelper.MagazineColumns.id.toString(), paper.getId());
				lpp.delete(delExp);
			}
		}
		lpp.close();
	}
	
	//清除XEB目录下没有版本记录的文件
	private void cleanXebDirectory(List<Cache> recordList)
	{
		if(null == mLocalFileManager)
		{
			Log.e("The local file manager is null while sync the paper shelf");
			return;
		}
		
		String xebRootPath = mLocalFileManager.getPath("key_xeb");
		File xebRootDirectory = new File(xebRootPath);
		if(!(xebRootDirectory.exists() && xebRootDirectory.canRead() && xebRootDirectory.isDirectory()))
		{
			return;
		};
		
		File[] xebFileList = xebRootDirectory.listFiles(new XebFileNameFilter(this.PAPER_SUFFIX));
		
		if(xebFileList.length <= 0)
		{
			return;
		}
		
		for(File f : xebFileList)
		{
			if(!(f.exists() && f.isFile() && f.canRead()))
			{
				Log.w("The specified file is not exist or can not read");
				continue;
			}
			
			// Matching is by exact string equality between this absolute path and each row's
			// stored file path.
			String paperFilePath = f.getAbsolutePath();
			boolean isExist = this.isExist(recordList, paperFilePath);
			if(!isExist)
			{
				f.delete();
			}
		}
	}
	
	//清除封面目录下没有版本记录的文件
	private void cleanCoverDirectory(List<Cache> recordList)
	{
		if(null == mLocalFileManager)
		{
			Log.e("The local file manager is null while sync the paper shelf");
			return;
		}
		
		String coverRootPath = mLocalFileManager.getPath("key_cover");
		File coverRootDirectory = new File(coverRootPath);
		if(!(coverRootDirectory.exists() && coverRootDirectory.canRead() && coverRootDirectory.isDirectory()))
		{
			return;
		};
		
		// No name filter is used here, so any file in the cover directory whose name is not a
		// recorded id is deleted.
		File[] coverFileList = coverRootDirectory.listFiles();
		
		if(coverFileList.length <= 0)
		{
			return;
		}
		
		for(File f : coverFileList)
		{
			if(!(f.exists() && f.isFile() && f.canRead()))
			{
				Log.w("The specified file is not exist or can not read");
				continue;
			}
			
			String fileName = f.getName();
			boolean isInclude = this.isInclude(recordList, fileName);
			if(!isInclude)
			{
				f.delete();
			}
		}
	}

	/**
	 * Returns false for a null or empty list, so when there are no rows every scanned XEB file
	 * counts as unrecorded and is deleted by cleanXebDirectory.
	 */
	private boolean isExist(List<Cache> recordList, String filePath)
	{		
		if(null == recordList || recordList.isEmpty())
			return false;
		
		for(Cache cache : recordList)
		{
			if(!(cache instanceof Magazine))
			{
				continue;
			}
			
			Magazine paper = (Magazine)cache;
			if(null == paper)
				continue;
			
			String newPaperFilePath = paper.getFilePath();
			if(newPaperFilePath.equals(filePath))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Cover files are named after the magazine id, so a cover counts as used when its name is the
	 * id of a recorded magazine.
	 */
	private boolean isInclude(List<Cache> recordList, String fileName)
	{		
		// An empty or null list makes every cover unmatched, so cleanCoverDirectory deletes all of
		// them.
		if(null == recordList || recordList.isEmpty())
			return false;
		
		for(Cache cache : recordList)
		{
			if(!(cache instanceof Magazine))
			{
				continue;
			}
			
			Magazine paper = (Magazine)cache;
			if(null == paper)
				continue;
			
			// Calling equals on the file name means a null id simply fails to match.
			if(fileName.equals(paper.getId()))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Deletes the row whose id column equals the magazine id; success means at least one row was
	 * removed.
	 */
	private boolean removePaperFromShelf(Magazine paper)
	{
		LocalMagazinePersistence lpp = new LocalMagazinePersistence(mContext);
		lpp.open();
		Expression expression = new Expression();
		expression.eq(DatabaseHelper.MagazineColumns.id.toString(), paper.getId());
		int id = lpp.delete(expression);		
		lpp.close();
		
		if(id <= 0)
		{
			Log.w("fail to delete the paper record from db");
			return false;
		}
		
		return true;
	}
	
	/**
	 * The flag is set on the caller's object before the update, so the object changes even when no
	 * row is updated.
	 */
	private boolean updateMagazineLockStatus(Magazine paper, boolean status)
	{
		LocalMagazinePersistence lpp = new LocalMagazinePersistence(mContext);
		lpp.open();
		paper.setLock(status);
		int id = lpp.update(paper.getId(), paper);
		lpp.close();		
		
		if(id <= 0)
		{
			Log.w("failure while excuting the update operation");
			return false;
		}
		
		return true;
	}
	
	/**
	 * 根据下载的版本临时文件，移动到书架目录
	 * 
	 * */
	private String moveFileToMagazineShelf(String paperFilePath)
	{
		// Keeps the base name and swaps the last extension. For example, ".../dl/42.tmp" becomes
		// "<key_xeb dir>/42.xeb". The file name must contain a dot after the last separator, or
		// substring throws.
		File magazineFile = new File(paperFilePath);
		
		String paperShelfPath = mLocalFileManager.getPath("key_xeb") 
									+ File.separatorChar 
									+ paperFilePath.substring(paperFilePath.lastIndexOf(File.separatorChar) + 1, paperFilePath.lastIndexOf('.'))
									+ "." + this.PAPER_SUFFIX;
		//移动版本文件到书架
		File paperShelfFile = new File(paperShelfPath);
		// If the target already exists, no rename happens and its path is still returned. The
		// source then stays at its download path, and the caller records the existing shelf file.
		if(!paperShelfFile.exists())
		{
			boolean res = magazineFile.renameTo(paperShelfFile);
			if(!res)
			{
				paperShelfPath = null;
			}
		}
		
		return paperShelfPath;
	}

	/**
	 * 获取缩略图
	 * 
	 * */
	private boolean fetchThumbnailSubTitles(Magazine paper, String paperFilePath)
	{
		if(TextUtils.isEmpty(paperFilePath))
		{
			Log.w("unexcepted file path while fetch the thumbnail and subtitles");
			return false;
		}

		boolean res = false;
		IXebParser parser = new XebParserImpl();
		IXebFileInputStream inputStream = null;
		try
		{
			inputStream = new XebFileInputStreamJavaImpl();
			inputStream.setInput(paperFilePath);
			parser.setXebFileInputStream(inputStream);
			
			XebHeaderInfo headerInfo = parser.getHeaderInfo();
			int blockNum = headerInfo.getBlockNum();
			// Walks block indexes 0 through blockNum inclusive, skipping any index for which the
			// parser returns no info.
			for(int i=0; i<=blockNum; i++)
			{		
				XebBlockInfo blockInfo = parser.getBlockInfo(i);
				if(null == blockInfo)
					continue;
				
				//封面图片块
				if(5 == blockInfo.getXbiType())
				{
					AbstractXebBlock block = parser.loadBlock(blockInfo);
					
					if(!(block instanceof XebImageBlock))
					{
						Log.e("unexcepted xeb block type while load contable block from xeb file");
						continue;
					}
					
					XebImageBlock imageBlock = (XebImageBlock)block;
					StringBuilder sbPath = new StringBuilder();
					sbPath.append(mLocalFileManager.getPath("key_cover"));
					sbPath.append(File.separatorChar);
					// The cover file is named only by the magazine id, so several image blocks
					// overwrite the same file and the last one wins.
					sbPath.append(paper.getId());
                    File f = new File(paperFilePath);
                    if (!f.exists()) {
                    }
					// The id becomes part of the path, so the canonical path must stay inside the
					// cover directory before anything is written.
					if(!isInsideDirectory(mLocalFileManager.getPath("key_cover"), sbPath.toString()))
					{
						Log.w("save thumbnail image file fail");
						return false;
					}
					boolean saveResult = FileUtil.saveFile(imageBlock.getData(), sbPath.toString());
					if(!saveResult)
					{
						Log.w("save thumbnail image file fail");
						return false;
					}

					paper.setCoverPath(sbPath.toString());
				}
			}
			// Reached also when no image block exists; the result only means no save failed and no
			// exception was thrown.
			res = true;
		}
		catch(Exception e)
		{
			Log.e("throw the exception when validate the xeb file size");
			res = false;
		}
		finally
		{
			// Released in finally so the parser is freed on the exception path too.
			parser.release();
		}
		
		return res;
	}

	/**
	 * 校验XEB文件
	 * 
	 * */
	private boolean validateXebFile(String paperFilePath)
	{		
		boolean res = false;
		IXebParser parser = new XebParserImpl();
		IXebFileInputStream inputStream = null;
		try
		{
			inputStream = new XebFileInputStreamJavaImpl();
			inputStream.setInput(paperFilePath);
			parser.setXebFileInputStream(inputStream);
			
			// The result is whatever the parser's size check reports; any exception while opening
			// or checking the file counts as invalid.
			res = parser.checkFileSize();
			parser.release();
		}
		catch(Exception e)
		{
			Log.e("throw the exception when validate the xeb file size");
			res = false;
		}
		
		return res;
	}
	
	/**
	 * 向版本书架添加一个版本
	 * 
	 * */
	private boolean addMagazineToShelf(Magazine paperInfo)
	{
		LocalMagazinePersistence lpp = new LocalMagazinePersistence(mContext);
		lpp.open();
		
		// The insert returns a row id; only a positive id counts as success.
		long id = lpp.insert(paperInfo);
		lpp.close();	
		
		if(id > 0)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * 根据版本日期转化为时间戳
	 * 
	 * */
	private long buildPubTime(String productDate)
	{
		//productDate,格式为：yyyy-MM-dd
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The date is parsed with the pattern "yyyy-MM-dd" into milliseconds at midnight in the
		// default time zone. A null or unparseable string is caught, and the current time is used
		// instead.
		try
		{
			return sdf.parse(productDate).getTime();
		}
		catch(Exception e)
		{
            e.printStackTrace();
		}
		return System.currentTimeMillis();
	}
	
	/**
	 * 判断是否重复的XEB文件
	 * 
	 * */
	private boolean isDuplicateFile(String filePath)
	{
		LocalMagazinePersistence lpp = new LocalMagazinePersistence(mContext);
		lpp.open();
		Expression expression = new Expression();
		// Duplicate means a row stores exactly this file path; a null or empty result means no
		// duplicate.
		expression.eq(DatabaseHelper.MagazineColumns.filePath.toString(), filePath);
		List<Cache> list = lpp.query(expression);
		lpp.close();
		
		if(null == list)
			return false;
			
		if(list.size() < 1)
		{
			return false;
		}
		
		return true;
	}
	
	private void addXebToPaperShelf(String paperFilePath)
	{
		if(TextUtils.isEmpty(paperFilePath))
		{
			return;
		}
		
		// Unlike addMagazine, an invalid file found during sync is deleted from disk.
		boolean isValid = this.validateXebFile(paperFilePath);
		if(!isValid)
		{
			Log.w("the specified xeb file is invalid!");
			
			boolean delOk = FileUtil.deleteFile(paperFilePath);
			if(delOk)
			{
				Log.i("delete the invalid xeb file -> "+paperFilePath);
			}
			
			return;
		}
		
		IXebParser parser;
		parser = new XebParserImpl();

		IXebFileInputStream inputStream = null;
		try
		{
			inputStream = new XebFileInputStreamJavaImpl();
			inputStream.setInput(paperFilePath);
			parser.setXebFileInputStream(inputStream);
			
			// Defaults mark an imported file that has no download history and has never been read.
			// The name, id and date come from the OPF block below.
			Magazine paper = new Magazine();
			paper.setUrl("");
			paper.setCreateTaskTime(System.currentTimeMillis());
			paper.setStartDownloadTime(0);
			paper.setFinishDownloadTime(0);
			paper.setFailureTimes(0);
			paper.setFilePath(paperFilePath);
			paper.setProductId("");
			paper.setProductName("");
			paper.setLock(false);
			paper.setLastReadTime(0);

			//获取文件大小
			XebHeaderInfo headerInfo = parser.getHeaderInfo();
			int blockNum = headerInfo.getBlockNum();
			paper.setFileSize(headerInfo.getFileSize());
			// Same inclusive block walk as fetchThumbnailSubTitles. What is stored depends on
			// block order, because the cover is named with whatever id is set when it is reached.
			for(int i=0; i<=blockNum; i++)
			{		
				XebBlockInfo blockInfo = parser.getBlockInfo(i);
				if(null == blockInfo)
					continue;
				
				//OPF块
				if(4 == blockInfo.getXbiType())
				{
					AbstractXebBlock block = parser.loadBlock(blockInfo);
					if(!(block instanceof XebTextBlock))
					{
						Log.e("unexcepted xeb block type while load opf block from xeb file");
						continue;
					}
					
					XebTextBlock textBlock = (XebTextBlock)block;
					byte[] data = textBlock.getData();
					
					InputStream is = new ByteArrayInputStream(data);
					XmlParser xmlParser = new XebOpfBlockXmlParser();
					// The OPF text block is parsed as XML. Its identifier becomes the magazine id,
					// and its date feeds buildPubTime.
					XebOpfBlock opfBlock = (XebOpfBlock)xmlParser.parse(is);
					paper.setMagazineName(opfBlock.getTitle());
					paper.setProductName(opfBlock.getTitle());
					paper.setDescription(opfBlock.getDescription());
					paper.setId(opfBlock.getIdentifier()); //设置版本标识符
					paper.setPubTime(this.buildPubTime(opfBlock.getDate()));
				}
				//目录块
				else if(6 == blockInfo.getXbiType())
				{
					// This block is loaded only to check its type. Once a cover path is set, break
					// ends the whole walk, so later blocks, including an OPF block, are not read.
					AbstractXebBlock block = parser.loadBlock(blockInfo);
					
					if(!(block instanceof XebTextBlock))
					{
						Log.e("unexcepted xeb block type while load contable block from xeb file");
						continue;
					}
					
					if(!TextUtils.isEmpty(paper.getCoverPath()))
					{
						break;
					}
				}
				//封面图片块
				else if(5 == blockInfo.getXbiType())
				{
					AbstractXebBlock block = parser.loadBlock(blockInfo);
					
					if(!(block instanceof XebImageBlock))
					{
						Log.e("unexcepted xeb block type while load contable block from xeb file");
						continue;
					}
					
					XebImageBlock imageBlock = (XebImageBlock)block;
					// If the OPF block has not been read yet, the id is empty and the cover is
					// named by the current time instead.
					String saveImagePath = this.saveCoverImage(imageBlock, paper);
					if(TextUtils.isEmpty(saveImagePath))
					{
						Log.w("save thumbnail image file fail");
						// A failed cover save ends the import without inserting a row.
						return;
					}
					
					paper.setCoverPath(saveImagePath);
				}
			}
			
			// The insert result is ignored, and exceptions above are only logged, so a failed
			// import leaves the file on disk with no row.
			this.addMagazineToShelf(paper);
		}
		catch(Exception e)
		{
			Log.w("Exception while add xeb to the paper shelf");
		}
		finally
		{
			parser.release();
		}
	}
	
	/**
	 * 保存缩略图
	 * 
	 * */
	private String saveCoverImage(XebImageBlock imageBlock, Magazine paper)
	{
		// Returns null for every failure: missing file manager, missing magazine, path outside the
		// cover directory, or a failed save.
		String coverPath = null;
		
		if(null == mLocalFileManager)
		{
			Log.e("unexception local file manager null while save cover image");
			
			return coverPath;
		}
		
		if(null == paper)
		{
			Log.e("unexception paper null while save cover image");
			
			return coverPath;
		}
		
		StringBuilder sbPath = new StringBuilder();
		sbPath.append(mLocalFileManager.getPath("key_cover"));
		sbPath.append(File.separatorChar);
		
		if(!TextUtils.isEmpty(paper.getId()))
		{
			sbPath.append(paper.getId());
		}
		else
		{
			// The timestamp fallback yields a name that matches no magazine id, which
			// cleanCoverDirectory treats as unrecorded.
			sbPath.append(System.currentTimeMillis());
		}
		
		if(!isInsideDirectory(mLocalFileManager.getPath("key_cover"), sbPath.toString()))
		{
			Log.e("cover image path is outside the cover directory");
			
			return coverPath;
		}
		
		boolean res = FileUtil.saveFile(imageBlock.getData(), sbPath.toString());
		if(res)
		{
			coverPath = sbPath.toString();
		}
		
		return coverPath;
	}
	
	/**
	 * Compares canonical paths, with a separator appended to the base. For example, base "/c"
	 * becomes "/c/"; "/c/42" passes, "/c/../x" resolves to "/x" and fails, and "/cx" fails because
	 * of the added separator.
	 */
	private boolean isInsideDirectory(String dirPath, String filePath)
	{
		try
		{
			String base = new File(dirPath).getCanonicalPath();
			if(!base.endsWith(File.separator))
			{
				base = base + File.separator;
			}
			String target = new File(filePath).getCanonicalPath();
			return target.startsWith(base);
		}
		catch(IOException e)
		{
			return false;
		}
	}
	
	/**
	 * 判断是否存在重复文件
	 * 
	 * */
	public boolean existDuplicatedFile(String paperFilePath)
	{
		// Builds the same shelf path as moveFileToMagazineShelf. For example, ".../42.tmp" maps to
		// "<key_xeb dir>/42.xeb", and the two count as duplicates when both exist with equal byte
		// lengths; content is not compared.
		if(TextUtils.isEmpty(paperFilePath))
		{
			return false;
		}
		
		String paperShelfPath = mLocalFileManager.getPath("key_xeb") 
				+ File.separatorChar 
				+ paperFilePath.substring(paperFilePath.lastIndexOf(File.separatorChar) + 1, paperFilePath.lastIndexOf('.'))
				+ "." + this.PAPER_SUFFIX;
		File paperShelfFile = new File(paperShelfPath);
		if(paperShelfFile.exists())
		{
			File paperFile = new File(paperFilePath);
			if(paperFile.exists())
			{
				return (paperFile.length() == paperShelfFile.length());
			}
			else
			{
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * 根据XEB的ID，获取版本对象
	 * 
	 * */
	public Magazine queryMagazineById(String paperIdentifier)
	{
		// Returns the first row whose id matches, or null when none does.
		Magazine paper = null;
		
		LocalMagazinePersistence lpp = new LocalMagazinePersistence(mContext);
		lpp.open();
		Expression expression = new Expression();
		expression.eq(DatabaseHelper.MagazineColumns.id.toString(), paperIdentifier);
		List<Cache> list = lpp.query(expression);
		if(null != list && list.size()>0)
		{
			paper = (Magazine)list.get(0);
		}
		lpp.close();		
		
		return paper;
	}
	
	/**
	 * 添加版本到已删除版本数据库
	 * 
	 * */
	public boolean addMagazineToDeletedMagazine(Magazine paper)
	{
		boolean res = false;
		if(null != paper)
		{
			DeletedMagazinePersistence dpp = new DeletedMagazinePersistence(mContext);
			dpp.open();
			
			// check paper exist
			Expression expression = new Expression();
			expression.eq(DatabaseHelper.DeletedMagazineColumns.id.toString(), paper.getId());
			
			List<Cache> tmp = dpp.query(expression);
			
			// Inserts only when no row with this id exists yet, so a repeat call returns false.
			if(null == tmp || tmp.isEmpty())
			{
				long id = dpp.insert(paper);
				dpp.close();
				if(id > 0)
				{
					res = true;
				}
			}
		}
		
		return res;
	}
	
	/**
	 * 删除已删除版本数据库的数据
	 * 
	 * */
	public boolean deleteMagazineRecordAtDownloadedList(Magazine paper)
	{
		// Removes rows with this id from the deleted-magazine table; true only if at least one row
		// was removed.
		boolean res = false;
		
		if(null != paper)
		{
			DeletedMagazinePersistence dpp = new DeletedMagazinePersistence(mContext);
			dpp.open();
			
			// delete
			Expression expression = new Expression();
			expression.eq(DatabaseHelper.DeletedMagazineColumns.id.toString(), paper.getId());
			
			long id = dpp.delete(expression);		
			Log.d("delete magazine record = "+id);		
			dpp.close();
			
			if(id > 0)
			{
				res = true;
			}
		}
		
		return res;
	}
}
