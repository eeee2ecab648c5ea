/*
 * Opens one magazine's xeb file, reads its block table, and writes pages and their pictures as
 * files into a cache directory for that magazine. The constructor fixes the cache directory and
 * the usable screen size. init must run next, because it opens the file and fills the block list
 * that the lookups scan. Text blocks are decoded from GBK, run through an HTML filter and saved as
 * UTF-8, after each resource block the page refers to has been cached; image blocks are saved as
 * raw bytes. Navigation either steps the parser's own cursor or scans the block list by ID, and
 * close deletes the cached files.
 */
package com.galvovex.bjkx.bast.xeb;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lorraro.xeb.common.AbstractXebBlock;
import com.lorraro.xeb.common.XebBlockInfo;
import com.lorraro.xeb.common.XebImageBlock;
import com.lorraro.xeb.common.XebTextBlock;
import com.lorraro.xeb.parser.IXebFileInputStream;
import com.lorraro.xeb.parser.IXebParser;
import com.lorraro.xeb.parser.XebFileInputStreamJavaImpl;
import com.lorraro.xeb.parser.XebParserImpl;
import com.lorraro.xeb.util.ArrayList;
import com.galvovex.bjkx.bast.entity.Magazine;
import com.galvovex.bjkx.bast.html.DefaultHtmlFilter;
import com.galvovex.bjkx.bast.html.HtmlFilter;
import com.galvovex.bjkx.bast.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;

/**
 * 功能：xeb 解析器 <br/>
 */
public class XebParser {

    public static final String CACHE_HTML_ENCODING = "UTF-8";
    private static final String XEB_HTML_ENCODING = "GBK";
    private Context mContext;
    private Magazine magzine;

    private IXebParser mIXebParser;
    /**
     * Copy of the parser's block table in table order, filled by init; several lookups return null
     * while it is unset, but getPreviousBlock, getNextBlock, preLoad and load(int) expect init to
     * have run.
     */
    private List<XebBlockInfo> blocks;
    private String mFilePath;
    private String mCachePath;

    private int mScreenWidth;
    private int mScreenHeight;

    public XebParser(Context context, Magazine msg) {
        mContext = context;
        magzine = msg;
        mFilePath = magzine.getFilePath();
        buildCachePath();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Screen width in density-independent units minus 42, which is passed to the HTML filter;
        // for example, 1080 pixels at density 3.0 gives 360 - 42 = 318.
        mScreenWidth = (int) (dm.widthPixels / dm.density) - 42;
        mScreenHeight = (int) (dm.heightPixels / dm.density) - 42;
    }

    private void buildCachePath() {
        File fileDir = mContext.getFilesDir();
        StringBuilder sb = new StringBuilder();
        sb.append(fileDir.getAbsolutePath()).append(File.separatorChar);
        String msgId = magzine.getId();
        // Appends the magazine ID as a subdirectory, e.g. .../files/42/; with an empty ID the
        // cache path is the app files directory itself.
        if (!TextUtils.isEmpty(msgId)) {
            sb.append(msgId).append(File.separatorChar);
        }
        File cacheFile = new File(sb.toString());
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        // The path ends with a separator, so saveCacheBlock can append a block ID directly to form
        // a file name.
        mCachePath = sb.toString();
    }

    public String getCachePath() {
        return mCachePath;
    }

    /**
     * 初始化
     *
     * @throws Exception
     */
    public void init() throws Exception {
        mIXebParser = new XebParserImpl();
        IXebFileInputStream fileInput = new XebFileInputStreamJavaImpl();
        fileInput.setInput(mFilePath);
        mIXebParser.setXebFileInputStream(fileInput);
        // Called before getBlockTable; the value it returns is not kept.
        mIXebParser.getHeaderInfo();
        // The library returns its own ArrayList type, so the loop casts each entry and copies it
        // into a java.util list that the other methods can iterate.
        ArrayList list = mIXebParser.getBlockTable();
        blocks = new java.util.ArrayList<XebBlockInfo>();
        for (int i = 0; i < list.size(); i++) {
            blocks.add((XebBlockInfo) list.get(i));
        }
    }

    /**
     * 加载目录
     *
     * @return
     */
    public XebBlockInfo loadContentTableBlockInfo() {
        // Returns the first block of type 6 in table order, or null if init has not run or no
        // block has that type.
        if (blocks != null) {
            for (XebBlockInfo block : blocks) {
                if (block.getXbiType() == 6) {
                    return block;
                }
            }
        }
        return null;
    }

    /**
     * 加载封面
     *
     * @return
     */
    public XebBlockInfo loadCoverBlockInfo() {
        if (blocks != null) {
            for (XebBlockInfo block : blocks) {
                if (block.getXbiType() == 5) {
                    return block;
                }
            }
        }
        return null;
    }

    /**
     * 加载xeb文件中的数据对象
     *
     * @param block
     * @return
     */
    public AbstractXebBlock loadBlockData(XebBlockInfo block) {
        if (block == null) {
            return null;
        }
        AbstractXebBlock loaded = null;
        try {
            // Any load failure is printed and swallowed, so null means either a null argument or a
            // failed load.
            loaded = mIXebParser.loadBlock(block);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loaded;
    }

    /**
     * 获取上一页
     *
     * @return
     * @throws Exception
     */
    public XebBlockInfo previousBlockInfo() throws Exception {
        if (mIXebParser != null && blocks != null) {
            XebBlockInfo block = null;
            // Keeps asking the parser for its previous block, skipping every block that is not a
            // pagination block. It returns the first pagination block, or null once the parser
            // returns null; unlike getPreviousBlock, it takes no current block.
            while (true) {
                block = mIXebParser.previousBlockInfo();
                if (block == null) {
                    return null;
                }
                if (block.isXbiPagination()) {
                    return block;
                }
            }
        }
        return null;
    }

    /**
     * 获取下一页
     *
     * @return
     */
    public XebBlockInfo nextBlockInfo() {
        if (mIXebParser != null && blocks != null) {
            XebBlockInfo block = null;
            while (true) {
                block = mIXebParser.nextBlockInfo();
                if (block == null) {
                    return null;
                }
                if (block.isXbiPagination()) {
                    return block;
                }
            }
        }
        return null;
    }

    /**
     * 根据当前页面获取上一页对象
     *
     * @param curXebBlock
     * @return
     */
    public XebBlockInfo getPreviousBlock(XebBlockInfo curXebBlock) {
        XebBlockInfo block = null;
        // Scans the list from the end for the first pagination block with a smaller ID; with pages
        // at IDs 2 and 4 and a current ID of 5, it stops at 4.
        for (int i = blocks.size() - 1; i >= 0; i--) {
            block = blocks.get(i);
            if (block.getXbiID() < curXebBlock.getXbiID() && block.isXbiPagination()) {
                break;
            }
        }
        return block;
    }

    /**
     * 根据当前页面获取下一页对象
     *
     * @param curXebBlock
     * @return
     */
    public XebBlockInfo getNextBlock(XebBlockInfo curXebBlock) {
        XebBlockInfo block = null;
        // Scans from the start for the first pagination block with a larger ID; with pages at IDs
        // 2 and 4 and a current ID of 1, it stops at 2.
        for (int i = 0; i < blocks.size(); i++) {
            block = blocks.get(i);
            if (block.getXbiID() > curXebBlock.getXbiID() && block.isXbiPagination()) {
                break;
            }
        }
        return block;
    }

    /**
     * 加载上下页
     *
     * @param curBlockInfo
     * @throws Exception
     */
    public void preLoad(XebBlockInfo curBlockInfo, boolean isCache) throws Exception {
        if (curBlockInfo == null) {
            return;
        }
        XebBlockInfo block = null;
        // Same backward search as getPreviousBlock, except that block stays null when nothing
        // matches, so nothing is cached in that case.
        for (int i = blocks.size() - 1; i >= 0; i--) {
            XebBlockInfo tblock = blocks.get(i);
            if (tblock.getXbiID() < curBlockInfo.getXbiID() && tblock.isXbiPagination()) {
                block = tblock;
                break;
            }
        }

        // Only neighbours of type 0 that are pagination blocks are written to the cache.
        if (block != null && block.getXbiType() == 0 && block.isXbiPagination()) {
            saveCacheBlock(block, isCache);
        }

        // Reset so that a miss in the forward search cannot reuse the previous page found above.
        block = null;
        for (int i = 0; i < blocks.size(); i++) {
            XebBlockInfo tblock = blocks.get(i);
            if (tblock.getXbiID() > curBlockInfo.getXbiID() && tblock.isXbiPagination()) {
                block = tblock;
                break;
            }
        }
        if (block != null && block.getXbiType() == 0 && block.isXbiPagination()) {
            saveCacheBlock(block, isCache);
        }
    }

    public void saveCacheBlock(XebBlockInfo chXebBlockInfo, boolean isCache) throws Exception {
        if (chXebBlockInfo == null) {
            return;
        }
        AbstractXebBlock aBlock = mIXebParser.loadBlock(chXebBlockInfo);
        // The cache file is the cache path plus the block ID, e.g. .../files/42/17; with isCache
        // true an existing file is kept, while false always rewrites it.
        File aHtmlFile = new File(mCachePath + chXebBlockInfo.getXbiID());
        if (aHtmlFile.exists() && isCache) {
            return;
        }
        if (aBlock instanceof XebTextBlock) {
            XebTextBlock textBlock = (XebTextBlock) aBlock;
            byte[] tdata = textBlock.getData();
            // The block bytes are GBK-encoded HTML; the filtered page is written back in
            // CACHE_HTML_ENCODING.
            String html = new String(tdata, XEB_HTML_ENCODING);
            String htmlTag = "";
            if (!isCache) {
                if (!TextUtils.isEmpty(htmlTag)) {
                    html = html.replace("<html>", htmlTag);
                } else {
                    htmlTag = "";
                }
            }
            HtmlFilter aHtmlFilter = new DefaultHtmlFilter();
            aHtmlFilter.init(html, "file://" + mCachePath, mScreenWidth, mScreenHeight);
            String toHtml = aHtmlFilter.filter();
            // For any vType other than "0", none included, only the first img tag is renamed.
            if (magzine != null && !"0".equals(magzine.getvType())) {
                toHtml = toHtml.replaceFirst("<img", "<fimg");
            }
            // 缓存页面引用的资源块
            List<Integer> resources = aHtmlFilter.getResources();
            // Each referenced block with a positive ID is cached first, through a recursive call
            // with the same isCache, so its file is written before the page file that refers to
            // it.
            for (Integer temp : resources) {
                if (temp > 0) {
                    XebBlockInfo tmp = getBlockInfo(temp);
                    saveCacheBlock(tmp, isCache);
                }
            }

            // Creates an empty file if none exists so that canWrite can be checked; the content is
            // written to the side file below.
            aHtmlFile.createNewFile();
            if (!aHtmlFile.canWrite()) {
                Log.w("Can not save the html file to the cache");
            } else {
                // An exception from write leaves this stream unclosed, since there is no finally
                // block. The file is written aside and renamed over the old one, so that a page or
                // picture read from the cache meanwhile (the magazine reader's pager loads its
                // pictures on another thread) is never seen half written.
                File part = new File(aHtmlFile.getPath() + "." + Thread.currentThread().getId());
                // The side file's name ends with the writing thread's ID, so two threads caching
                // the same block each write their own side file before renaming it.
                FileOutputStream fos = new FileOutputStream(part);
                fos.write(toHtml.getBytes(CACHE_HTML_ENCODING));
                fos.flush();
                fos.close();
                part.renameTo(aHtmlFile);
            }
        } else if (aBlock instanceof XebImageBlock) {
            // Picture bytes are stored unchanged; a block that is neither text nor image leaves no
            // file.
            XebImageBlock imageBlock = (XebImageBlock) aBlock;
            byte[] data = imageBlock.getData();
            aHtmlFile.createNewFile();
            if (!aHtmlFile.canWrite()) {
                Log.w("Can not save the image file to the cache");
            } else {
                File part = new File(aHtmlFile.getPath() + "." + Thread.currentThread().getId());
                FileOutputStream fos = new FileOutputStream(part);
                fos.write(data);
                fos.flush();
                fos.close();
                part.renameTo(aHtmlFile);
            }
        }
    }


    /**
     * 加载页面原始数据
     *
     * @param xbiID
     * @return
     */
    public String getTextBlock(int xbiID) {
        String result = null;
        // Returns the raw page decoded from GBK, without the filtering and caching that
        // saveCacheBlock applies; it returns null for an ID that is not positive, before init, or
        // when loading or decoding fails.
        if (xbiID <= 0 || blocks == null) {
            return null;
        }
        XebBlockInfo aBlock = null;
        for (XebBlockInfo temp : blocks) {
            if (temp.getXbiID() == xbiID) {
                aBlock = temp;
                break;
            }
        }
        AbstractXebBlock aAbstractXebBlock = null;
        try {
            aAbstractXebBlock = mIXebParser.loadBlock(aBlock);
        } catch (Exception e) {
        }
        if (aAbstractXebBlock != null) {
            XebTextBlock textBlock = (XebTextBlock) aAbstractXebBlock;
            byte[] tdata = textBlock.getData();
            try {
                result = new String(tdata, XEB_HTML_ENCODING);
            } catch (Exception e) {
            }
        }
        return result;
    }

    public XebBlockInfo getBlockInfo(int xbiID) {
        // IDs of zero or below never match; saveCacheBlock's resource loop skips them too before
        // calling here.
        if (xbiID <= 0) {
            return null;
        }
        if (blocks != null) {
            for (XebBlockInfo temp : blocks) {
                if (temp.getXbiID() == xbiID) {
                    return temp;
                }
            }
        }
        return null;
    }

    public void load(int xbiID, boolean isCache) throws Exception {
        // An ID that is not positive, or matches no block, does nothing.
        if (xbiID <= 0) {
            return;
        }
        for (XebBlockInfo temp : blocks) {
            if (temp.getXbiID() == xbiID) {
                load(temp, isCache);
                break;
            }
        }
    }

    public void load(XebBlockInfo chXebBlockInfo, boolean isCache) throws Exception {
        // Delegates directly to saveCacheBlock, so a null block is ignored and isCache decides
        // whether an existing file is rewritten.
        saveCacheBlock(chXebBlockInfo, isCache);
    }

    public void close() {
        // The ID check means that, with an empty magazine ID, the app files directory (the cache
        // path in that case) is left alone; otherwise each entry is deleted and then the
        // directory.
        if (!TextUtils.isEmpty(mCachePath) && !TextUtils.isEmpty(magzine.getId())) {
            File file = new File(mCachePath);
            if (file.exists()) {
                File[] files = file.listFiles();
                for (File item : files) {
                    item.delete();
                }
                file.delete();
            }
        }
    }
}
