/*
 * Parses an XEB file: it decodes the fixed 37-byte header, then the encrypted block table that
 * follows an 18-byte key area, and loads single blocks on demand. setXebFileInputStream must come
 * first; it reads the header and builds the table, and checkState rejects lookups and loads until
 * both exist. The next and previous calls compare block IDs with cur_xbi_id, which
 * locateXbiPointer sets, and return only entries flagged for pagination. loadBlock reads a block's
 * bytes at its recorded offset, decrypts them with the shared XEBDecipher set up from the table
 * key, and LZO-expands text and monochrome image data.
 */
package com.lorraro.xeb.parser;

import com.lorraro.xeb.common.AbstractXebBlock;
import com.lorraro.xeb.common.XebBlockInfo;
import com.lorraro.xeb.common.XebHeaderInfo;
import com.lorraro.xeb.common.XebImageBlock;
import com.lorraro.xeb.common.XebTextBlock;
import com.lorraro.xeb.common.XebVideoBlock;
import com.lorraro.xeb.crypto.XEBDecipher;
import com.lorraro.xeb.lzo.Int;
import com.lorraro.xeb.lzo.Lzo1xDecompressor;
import com.lorraro.xeb.util.ArrayList;
import com.lorraro.xeb.util.ByteUtil;
import com.lorraro.xeb.util.Calendar;

/**
 * <p>ClassName:XebParserImpl.java</p>
 * <p>Description:放置XEB文件解析器具体实现的类</p>
 */
public class XebParserImpl implements IXebParser
{
    /**
     * 保存xeb文件的头信息
     */
    private XebHeaderInfo header;
    
    /**
     * 保存xeb文件的所有blockInfo项
     */
    private ArrayList blocks;
    
    /**
     * <p>对xeb文件进行读取的文件输入流操作类</p>
     */
    private IXebFileInputStream xebInputStream;
    
    /**
     * Created once per parser. init in buildBlockTables gives it the header and table key, and the
     * decrypt calls in loadBlock use that state, so the table must be built before any block is
     * loaded.
     */
    private XEBDecipher decipher;
    
    /**
     * Reference ID for nextBlockInfo and previousBlockInfo. The initial 0 lies before every
     * positive ID, so the first next call returns the first paginated entry.
     */
    private int cur_xbi_id;
    
    public XebParserImpl()
    {
    	header = null;
        blocks = null;
        xebInputStream = null;
        decipher = new XEBDecipher();
        cur_xbi_id=0;
    }
    
    /**
     * Decodes one decrypted 20-byte table unit: bytes 0-1 ID, 2 type, 3 pagination flag, 4
     * encryption, 5 compression flag, 6-9 offset, 10-13 length, 14-17 compressed length, 18-19 CSS
     * position. The flags count as set only when the signed byte is positive, so values 0x80 and
     * above read as false.
     */
    private void buildBlockFromBytes(XebBlockInfo block, byte[] bytes)
    {
        block.setXbiID(ByteUtil.twoByteToInt(bytes, 0));
        block.setXbiType(bytes[2]);
        block.setXbiPagination(((bytes[3]) > 0));
        block.setXbiEncrypt(bytes[4]);
        block.setXbiCompress(((bytes[5]) > 0));
        block.setXbiOffset(ByteUtil.fourByteToInt(bytes, 6));
        block.setXbiLength(ByteUtil.fourByteToInt(bytes, 10));
        block.setXbiComLength(ByteUtil.fourByteToInt(bytes, 14));
        block.setXbiCssPos(ByteUtil.twoByteToInt(bytes, 18));
    }
    
    /**
     * 检查从指定位置开始、指定长度的数据是否位于XEB文件范围之内
     */
    private void checkRange(long offset, long length)
    {
        long size = xebInputStream.size();
        // A reported size of 0 turns off the upper-bound test, leaving only the negative checks.
        // Example: size 1000, offset 990, length 20 gives 1010 > 1000 and throws.
        if ((offset < 0) || (length < 0) || ((size > 0) && (offset + length > size)))
        {
            throw new XebParserException("Block data lies outside the Xeb file.");
        }
    }
    
    /**
     * Table layout: 16 key bytes and 2 extra bytes sit just before getBlockTableOff, followed by
     * getBlockNum units of 20 bytes each.
     */
    private void buildBlockTables()
        throws Exception
    {
        // 文件头尚未加载时先加载文件头
        if (header == null)
        {
            this.getHeaderInfo();
        }
        
        // 如果Block的表集已经初始化，则直接返回，不往后面走了
        if (blocks == null)
        {
            // The whole span of key area plus units is checked at once, using long arithmetic;
            // e.g. a table at 1000 with 50 blocks checks 982 up to 982 + 18 + 1000 = 2000.
            checkRange((long)header.getBlockTableOff() - XEB_FILE_BLOCKTABLE_KEY_SIZE,
                XEB_FILE_BLOCKTABLE_KEY_SIZE + (long)header.getBlockNum() * XEB_FILE_BLOCKTABLE_UNIT_SIZE);
            blocks = new ArrayList(header.getBlockNum());
            // 获取密钥，读取XEB文件信息块表的信息，通过密钥解密Block表
            byte[] XbiCipherKey = new byte[16];
            byte[] appendBytes = new byte[2];
            
            xebInputStream.readByte(XbiCipherKey, header.getBlockTableOff()
                - XEB_FILE_BLOCKTABLE_KEY_SIZE,
                16);
            xebInputStream.readByte(appendBytes, header.getBlockTableOff()
                - XEB_FILE_BLOCKTABLE_KEY_SIZE + 16,
                2);
            // The decipher must hold the header and key before any unit is decrypted below.
            decipher.init(header, XbiCipherKey, appendBytes);
            
            for (int i = 0; i < header.getBlockNum(); i++)
            {
                XebBlockInfo block = new XebBlockInfo();
                byte[] unitByte = new byte[20];
                
                // Unit i starts at tableOff + i*20; e.g. unit 3 of a table at 1000 is read from
                // 1060.
                xebInputStream.readByte(unitByte, header.getBlockTableOff()
                    + i * 20,
                    XEB_FILE_BLOCKTABLE_UNIT_SIZE);
                // Decrypts the unit in place with the table key, before its fields are decoded.
                decipher.decryptBlockTable(unitByte, XbiCipherKey);
                
                buildBlockFromBytes(block, unitByte);
                blocks.add(block);
            }
        }
    }
    
    /**
     * Guards every table-dependent method. The header and blocks are set by setXebFileInputStream
     * or getBlockTable, and release clears them again.
     */
    private void checkState() throws IllegalStateException
    {
        if ((header == null) || (blocks == null))
        {
            throw new IllegalStateException("The Xeb Parser is not initialized.");
        }
    }
    
    public boolean checkFileSize()
        throws XebParserException
    {
        this.checkState();
        // True only when the stream reports a positive size equal to the size stored in the
        // header's first four bytes.
        return ((xebInputStream.size() > 0) && (xebInputStream.size() == header.getFileSize()));
    }
    
    public int currentPercent()
    {
        // TODO 等待实现
        return 0;
    }
    
    public XebBlockInfo getBlockInfo(int xbi_id)
    {
        this.checkState();
        
        XebBlockInfo el;
        
        // IDs are treated as 1-based and bounded by the entry count; e.g. with 10 entries, 0 and
        // 11 return null without scanning.
        if ((xbi_id <= 0) || (xbi_id > blocks.size()))
        {
            return null;
        }
        
        // The scan matches on the stored ID, not the list index, so table order need not follow ID
        // order.
        for (int i = 0; i < blocks.size(); i++)
        {
            el = (XebBlockInfo)(blocks.get(i));
            
            if (el.getXbiID() == xbi_id)
            {
                return el;
            }
        }
        return null;
    }
    
    public synchronized ArrayList getBlockTable()
    {
        // The table is built lazily. A failure is printed, not thrown, and blocks is returned as
        // it stands: null if the failure came before allocation, otherwise possibly only partly
        // filled.
        if (blocks == null)
        {
            try
            {
                buildBlockTables();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return blocks;
    }
    
    public synchronized XebHeaderInfo getHeaderInfo() throws Exception
    {
        // 获取新的头信息，首先初始化文件流的信息
        if (header != null)
        {
            return header;
        }
        
        // Opens or rewinds the stream so that the header is read from offset 0.
        xebInputStream.buildInputStream();
        byte[] result = new byte[XEB_FILE_HEAD_SIZE];
        int start = 0;
        
        // start advances by each width in XEB_FILE_HEAD_SIZE_LIST: file size 0-3, marker 4-8,
        // version 9-13, create date 14-17, modify date 18-21, encrypt flag 22, block count 23-24,
        // OEB offset 25-28, table offset 29-32, extension 33-36.
        xebInputStream.readByte(result, start, XEB_FILE_HEAD_SIZE);
        
        header = new XebHeaderInfo();        
        header.setFileSize(ByteUtil.fourByteToInt(result, start));
                
        start += XEB_FILE_HEAD_SIZE_LIST[0];
        
        // The marker bytes are decoded with the platform default charset and compared in upper
        // case, giving markup 1, 2 or 9.
        String temp = new String(result,start, XEB_FILE_HEAD_SIZE_LIST[1]);
       
        if(temp.toUpperCase().equals("XEBJ")){
        	// 期刊
        	header.setXebMarkUp(1);
        }else if(temp.toUpperCase().equals("XEBP")){
        	// 报纸
        	header.setXebMarkUp(2);
        }else{        	
        	// 未知类型
        	header.setXebMarkUp(9);
        }       
        
        start += XEB_FILE_HEAD_SIZE_LIST[1];
        
        temp = new String( result,start, XEB_FILE_HEAD_SIZE_LIST[2]);       
        header.setVersion(temp);
        
        start += XEB_FILE_HEAD_SIZE_LIST[2];
        
        Calendar createDate = new Calendar();
        // Calendar decodes its 4-byte date straight from the shared header buffer at start.
        createDate.buildCalendar(result,start,XEB_FILE_HEAD_SIZE_LIST[3]);
	        
        header.setCreateDate(createDate);
        
        start += XEB_FILE_HEAD_SIZE_LIST[3];       
      
        Calendar modifyDate = new Calendar();
        modifyDate.buildCalendar(result,start,XEB_FILE_HEAD_SIZE_LIST[4]);
       
        header.setModifyDate(modifyDate);
        
        start += XEB_FILE_HEAD_SIZE_LIST[4];
        
        header.setEncrypt(result[start]);
        
        start += XEB_FILE_HEAD_SIZE_LIST[5];
        
        header.setBlockNum(ByteUtil.twoByteToInt(result, start));
        
        start += XEB_FILE_HEAD_SIZE_LIST[6];
        
        header.setOebOff(ByteUtil.fourByteToInt(result, start));
        
        start += XEB_FILE_HEAD_SIZE_LIST[7];
        
        header.setBlockTableOff(ByteUtil.fourByteToInt(result, start));
        
        start += XEB_FILE_HEAD_SIZE_LIST[8];
        
        header.setExtension(ByteUtil.fourByteToInt(result, start));
        
        start += XEB_FILE_HEAD_SIZE_LIST[9];
        
        return header;
    }
    
    public synchronized AbstractXebBlock loadBlock(XebBlockInfo block)
        throws Exception
    {
        this.checkState();
        
        AbstractXebBlock ret_block = null;
        
        if (block == null)
        {
            return null;
        }
        
        // Dispatch is on the table's type byte: text types 0, 4, 6 and 22; image types 2, 5, 20
        // and 21; audio and video types 23-25 and 30-32. Any other type returns null.
        switch (block.getXbiType())
        {
            // 文本类块
            case 0:
            case 4:
            case 6:
            case 22:
            {
                ret_block = new XebTextBlock();
                ((XebTextBlock)ret_block).setXbiId(block.getXbiID());
                ret_block.setType(block.getXbiType());
                // Text is stored compressed: XbiComLength bytes are read and decrypted, then
                // LZO-expanded into a buffer of XbiLength bytes.
                checkRange(block.getXbiOffset(), block.getXbiComLength());
                byte[] text_data = new byte[block.getXbiComLength()];
                // A read or decrypt failure is printed, not thrown, and decompression still runs
                // on whatever the buffer holds.
                try
                {
                    xebInputStream.readByte(text_data,
                        block.getXbiOffset(),
                        block.getXbiComLength());
                    decipher.decryptText(block, text_data,text_data.length);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                byte[] src_data = new byte[block.getXbiLength()];
                new Lzo1xDecompressor().decompress(text_data,
                    0,
                    text_data.length,
                    src_data,
                    0,
                    new Int(src_data.length));
                ret_block.setData(src_data);
                break;
            }
            // 图像类块
            case 20:
            case 2:
            case 21:
            case 5:
            {
                ret_block = new XebImageBlock();
                ret_block.setType(block.getXbiType());
                // Image type code: 21 gives 1, 20 gives 2 and 2 gives 3; for type 5, a CSS
                // position of 1 gives 2 and anything else gives 3.
                switch (block.getXbiType())
                {
                    case 2:
                        ((XebImageBlock)ret_block).setImageType((byte)3);
                        break;
                    case 5:
                    	int pos = block.getXbiCssPos();
                        // 此类图像根据css位置区分图像类型
                        if (pos == 1)
                        {
                            ((XebImageBlock)ret_block).setImageType((byte)2);
                        }
                        else
                        {
                            ((XebImageBlock)ret_block).setImageType((byte)3);
                        }
                        
                        break;
                    case 20:
                        ((XebImageBlock)ret_block).setImageType((byte)2);
                        break;
                    case 21:
                        ((XebImageBlock)ret_block).setImageType((byte)1);
                        break;
                }
                // Images are read at their XbiLength, not at the compressed length that text uses.
                checkRange(block.getXbiOffset(), block.getXbiLength());
                byte[] image_data = new byte[block.getXbiLength()];
                byte[] src_data = null;
                int w,h;
                try
                {                                     
                    // Width, height and color are taken from the first six bytes before
                    // decryptImage runs, so they come from the bytes as stored.
                    xebInputStream.readByte(image_data, block.getXbiOffset(),image_data.length);
                    // 图片数据的前6个字节依次为：2个字节的图片宽，2个字节的图片高，2个字节的图片色彩信息
                    w = ByteUtil.twoByteToInt(image_data,0);// 前2个字节表示图片的宽度
                    h = ByteUtil.twoByteToInt(image_data,2);// 接下来2个字节表示图片的高度
                    int color = ByteUtil.twoByteToInt(image_data,4);// 再后2个字节保存图片的色彩值                    
                    ((XebImageBlock)ret_block).setWidth(w);
                    ((XebImageBlock)ret_block).setHeight(h);
                    ((XebImageBlock)ret_block).setColorStyle((byte)color);
                    // 解密XBI块
                    decipher.decryptImage(block,image_data,128);
                    // A block of six bytes or fewer holds only the dimensions and yields null
                    // data.
                    if (image_data.length <= 6) {
                            
                        src_data = null;
                    } else {
                            
                        // 色彩值为2的图像为压缩的单色位图，需要LZO解压
                        if (color == 2) {
                            
                      	     // Color style 2 is LZO-compressed 1-bit data: each row packs w pixels
                      	     // into (w+7)/8 bytes. For example, w=100 and h=50 give 13*50 = 650
                      	     // bytes, and a zero or negative dimension gives an empty buffer.
                      	     src_data = new byte[(w > 0)&&(h>0)?(w+7)/8*h:0];                            
                    	     new Lzo1xDecompressor().decompress(image_data,0,image_data.length-6,src_data,0,new Int(src_data.length));
                        } else {
                            
                            // Other color styles keep the whole decrypted buffer, the six leading
                            // bytes included.
                            src_data = image_data;                            
                        }
                    }                    
                    ret_block.setData(src_data);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }
            // 音视频类块
            case 25:
            case 24:
            case 23:
            case 30:
            case 31:
            case 32:
            {
                ret_block = new XebVideoBlock();
                ret_block.setType(block.getXbiType());
                // Audio and video bytes are read raw at XbiComLength, with no decryption or
                // decompression. A failed read still sets the buffer as the block's data.
                checkRange(block.getXbiOffset(), block.getXbiComLength());
                byte[] video_data = new byte[block.getXbiComLength()];
                try
                {
                    xebInputStream.readByte(video_data,
                        block.getXbiOffset(),
                        block.getXbiComLength());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                ret_block.setData(video_data);
                
                break;
            }
            
            default:
                ret_block = null;
                break;
        }
        return ret_block;
    }
    
    public synchronized AbstractXebBlock loadOPFBlock(XebBlockInfo XebBlockInfo)
        throws Exception
    {
        // Takes the same path as loadBlock. Both are synchronized on this parser, so the nested
        // call re-enters the lock it already holds.
        return loadBlock(XebBlockInfo);
    }
    
    public void locateXbiPointer(int XbiId)
    {   
        // Any int is accepted; it only changes the comparisons made in nextBlockInfo and
        // previousBlockInfo.
        cur_xbi_id = XbiId;        
    }
    
    public XebBlockInfo nextBlockInfo()
    {
        this.checkState();
        
        // A pointer at or past the entry count has nothing after it; e.g. with 10 entries, a
        // pointer of 10 returns null.
        if (cur_xbi_id >= blocks.size())
        {
            return null;
        }
        
        XebBlockInfo block;
        
        // Returns the first entry, in table order, with a larger ID and the pagination flag set.
        // The pointer is not moved, so callers must locate the returned ID to keep stepping.
        for (int i = 0; i < blocks.size(); i++)
        {
            block = (XebBlockInfo)(blocks.get(i));
            
            if ((block.getXbiID() > cur_xbi_id)
                && (block.isXbiPagination()))
            {
                return block;
            }
        }
        
        return null;
    }
    
    public XebBlockInfo previousBlockInfo()
    {
        this.checkState();
        
        // A pointer of 1 or below has no earlier positive ID.
        if (cur_xbi_id <= 1)
        {
            return null;
        }
        
        XebBlockInfo block;
        
        // Scans from the end, so the last paginated entry in table order with a smaller ID is
        // returned. As with next, the pointer is not moved.
        for (int i = blocks.size() - 1; i >= 0; i--)
        {
            block = (XebBlockInfo)(blocks.get(i));
            
            if ((block.getXbiID() < cur_xbi_id)
                && (block.isXbiPagination()))
            {
                return block;
            }
        }
        
        return null;
    }
    
    /**
     * Closes the stream, frees the decipher and drops the table and header. An exception stops the
     * remaining steps and is printed, not thrown. Because decipher becomes null, the parser cannot
     * build a table again.
     */
    public void release()
    {
        try
        {
            if (xebInputStream != null)
            {
                xebInputStream.close();
                xebInputStream = null;
            }
            decipher.release();
            decipher = null;       
            blocks.clear();
            blocks = null;
            header = null;        
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }        
    }
    
    /**
     * Stores the stream, reads the header (which opens the stream) and decodes the table. Errors
     * are printed, not rethrown, so a failure before the table exists shows up later as the
     * IllegalStateException from checkState.
     */
    public void setXebFileInputStream(IXebFileInputStream input)
        throws Exception
    {
        xebInputStream = input;
        try
        {
            getHeaderInfo();
            buildBlockTables();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
