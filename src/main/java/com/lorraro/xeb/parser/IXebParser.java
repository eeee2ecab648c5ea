package com.lorraro.xeb.parser;

import com.lorraro.xeb.common.AbstractXebBlock;
import com.lorraro.xeb.common.XebBlockInfo;
import com.lorraro.xeb.common.XebHeaderInfo;
import com.lorraro.xeb.util.ArrayList;

/**
 * <p>ClassName:IXebParser.java</p>
 * <p>Description: 此接口为XEB文件解析器，用于解析XEB文件的内容，得到需要的数据</p>
 */
public interface IXebParser {
	/**
	 *  XEB文件头的大小（包括其编码后文件头信息的长度），以byte为单位
	 */
	public static final int XEB_FILE_HEAD_SIZE = 37;
	/**
	 * XEB文件头各信息在字节数组中的长度
	 */
	public static final int[] XEB_FILE_HEAD_SIZE_LIST={4,5,5,4,4,1,2,4,4,4};
	
	/**
	 *  XEB文件内部信息表之前的密钥数据大小（16字节密钥 + 2字节附加数据），以byte为单位
	 */
	public static final int XEB_FILE_BLOCKTABLE_KEY_SIZE=18;
	
	/**
	 *  表示XEB文件内部信息表中的一个单元信息长度（包括其编码后的一个单元信息），以byte为单位
	 */
	public static final int XEB_FILE_BLOCKTABLE_UNIT_SIZE = 20;
	/**
	 * 设置XEB文件输入流
	 * <p>@param input</p>
	 * @throws Exception 
	 */
	public void setXebFileInputStream(IXebFileInputStream input) throws Exception;		
	
	/**
	 * 根据XBI_ID 找到指定的XBI块信息
	 * <p>@param xbiId</p>
	 * @return 
	 */
	public XebBlockInfo getBlockInfo(int xbiId);
	
	/**
	 * 根据定位指针的位置，找到其后的下一个分页信息块
	 * @return
	 */
	public XebBlockInfo nextBlockInfo();
	
	/**
	 * 根据定位指针的位置，找到其前的上一个分页信息块
	 * @return
	 */
	public XebBlockInfo previousBlockInfo();
	/**
	 * 将Block信息指针定位到某个块信息
	 * <p>@param xbiId</p>
	 */
	public void locateXbiPointer(int xbiId);
	
	/**
	 * 当前播放的百分比
	 * @return 
	 */
	public int currentPercent();
	
	
	/**
	 * 加载一个OPF block对象，处理方式与loadBlock相同
	 * <p>@param xbiId</p>
	 * @return 
	 * @throws Exception 
	 */
	public AbstractXebBlock loadOPFBlock(XebBlockInfo xbiId) throws Exception;
	
	/**
	 * 加载 一个block对象，包括LZO解码/解密
	 * <p>@param xbiId</p>
	 * @return 
	 * @throws Exception 
	 */
	public AbstractXebBlock loadBlock(XebBlockInfo xbiId) throws Exception;
	
	/**
	 * 获取文件头信息
	 * @return
	 */
	public XebHeaderInfo getHeaderInfo()throws Exception;
	
	/**
	 * @return a list object about Block Info,
	 * or null if the Block info list could not be built
	 */
	public ArrayList getBlockTable();
	
	
	/**
	 * 释放资源，关闭输入流，释放类中持有的对象资源
	 */
	public void release();
	
	/**
	 * Returns true only when the stream reports a non-zero size equal to the file size stored in
	 * the header. The header itself is XEB_FILE_HEAD_SIZE = 37 bytes, the sum 4+5+5+4+4+1+2+4+4+4
	 * of XEB_FILE_HEAD_SIZE_LIST, read field by field in list order, so both constants must change
	 * together.
	 */
	public boolean checkFileSize()throws Exception;
}
