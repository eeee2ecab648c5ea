/*
 * Reads byte ranges at absolute file offsets from a file on disk through a forward-only
 * InputStream. setInput must be called before buildInputStream, which opens the file, records its
 * length and resets the tracked position to 0. readByte compares each requested offset with that
 * tracked position: it skips forward when the target lies ahead and reopens the file when it lies
 * behind.
 */
package com.lorraro.xeb.parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>ClassName:XebFileInputStreamJavaImpl.java</p>
 * <p>Description: 使用Java自带的输入流，对XEB文件进行操作</p>
 */
public class XebFileInputStreamJavaImpl implements IXebFileInputStream{
	
	/**
	 * java自带的XEB文件输入流，用于读取文件内容的流对象
	 */
	private InputStream is;
	/**
	 * XEB文件的路径
	 */
	private String path;
	/**
	 * xeb文件的大小
	 */
	private long fileSize;
	/**
	 * <pre>
	 *  当前文件内容读取的指针的位置，这个属性主要用来作对比的，当待读取数据的位置在当前这个
	 * 指针的位置之前时，则需要重新构造输入流，才能读到要读数据的位置，当待读取数据的
	 * 位置在当前指针的位置之后时，则直接对当前指针进行移动，移动到指定位置即可读到
	 * 所要的数据，这样不需要每次都要重新构建输入流
	 * </pre>
	 */
	private long index;
	
	
	{
		is = null;
		path = null;		
		index = 0;
	}
	
	/**
	 * Moves forward k bytes from the current stream position, so callers pass a distance relative
	 * to index, not an absolute offset.
	 */
	private void skip(long k)throws IOException{
		is.skip(k);
	}
	
	public void buildInputStream() throws Exception{
		// A mark-capable stream is rewound to its mark. FileInputStream, which this class creates,
		// does not support mark, so an open stream is closed and the file reopened at position 0.
		if(is != null){
			if(is.markSupported()){				
				is.reset();
				is.mark((int)fileSize);
				return;
			}else{
				is.close();
				is = null;
			}
		}
		File file = new File(path);
		is = new FileInputStream(file);		
		fileSize = file.length();
		index = 0;
		
	}

	public void close() throws Exception{
		if(is != null){
			is.close();
			is=null;
		}		
	}
 
	public int readByte(byte[] buffer, int offset, int bufferLength)
			throws Exception {
		return readByte(buffer, offset, bufferLength,0);
	}	

	public int readByte(byte[] buffer, int offset, int bufferLength,
			int tatgetOffset) throws Exception {
		int nChar = 0;
		// A buffer shorter than the requested length returns 0 and leaves the position untouched.
		if(buffer.length < bufferLength)return nChar;
		// The target is behind the current position, so the file is reopened and the whole offset
		// is skipped; e.g. index 100, offset 40: rebuild, skip 40, read.
		if(index > offset){
			this.buildInputStream();
			this.skip(offset);
			nChar = is.read(buffer,tatgetOffset,bufferLength);
			index = offset + bufferLength;			
		}else if(index == offset){
			nChar = is.read(buffer,tatgetOffset,bufferLength);
			index += bufferLength;			
		}else{
			// The target is ahead, so only the gap is skipped; e.g. index 37, offset 100 skips 63
			// bytes.
			this.skip(offset - index);
			nChar = is.read(buffer,tatgetOffset,bufferLength);
			index = offset + bufferLength;	
		}
		return nChar;
	}
	public void setInput(String path) {
		 this.path = path;		
	}
	public long size(){
		return fileSize;
	}

}
