package com.lorraro.xeb.parser;

/**
 * <p>ClassName:IXebFileInputStream.java</p>
 * <p>Description: 此接口是用于对XEB文件的读取操作，其功能类似于Java自带的输入流</p>
 * 之所以自定义这个接口的目的，一是封装输入流，避免在IXebParser外部进行对输入流的误操作；二是不同的平台可以有不同的输入流实现，这些实现都统一
 * 交由　XEB文件解析器使用
 */
public interface IXebFileInputStream {
	/**
	 * 注册需要进行读取操作的XEB文件的路径
	 * @param path
	 */
	public void setInput (String path);
	/**
	 * 构造输入流
	 * @throws Exception
	 */
	public void buildInputStream() throws Exception;
	/**
	 * 返回XEB文件的大小，以byte为单位
	 * @return XEB文件的字节数
	 */
	public long size(); 	
	
	/**
	 * 从指定的文件流位置开始读取指定长度的字节内容，读取的内容将存入到指定长度的字节数组中
	 * <p>@param  buffer   保存读取字节内容的字节数组</p>
	 * <p>@param  offset   读取字节之前文件流的位置</p>
	 * <p>@param bufferLength  读取字节的长度</p>
	 * <p>@param  tatgetOffset  读取的字节内容要保存到数组的哪个位置上</p>
	 * nChar 读取的字节长度，若输入流没有任何一个字节可读，则将返回-1
	 */
	public int readByte(byte[] buffer, int offset, int bufferLength, int targetOffset) throws Exception;
	/**
	 * 从指定的文件流位置开始读取指定长度的字节内容，读取的内容将存入到指定长度的字节数组中
	 * <p>@param  buffer   保存读取字节内容的字节数组</p>
	 * <p>@param  offset   读取字节之前文件流的位置</p>
	 * <p>@param bufferLength  读取字节的长度</p>
	 * 
	 * nChar 读取的字节长度，若输入流没有任何一个字节可读，则将返回-1
	 */
	public int readByte(byte[] buffer, int offset, int bufferLength) throws Exception;
	
	/**
	 * 关闭XEB文件流
	 * @throws Exception
	 */
	public void close() throws Exception;
}
