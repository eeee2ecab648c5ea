package com.lorraro.xeb.common;

import com.lorraro.xeb.util.Calendar;

public class XebHeaderInfo {
	public static final int MARK_UP_XEBJ = 1;
	public static final int MARK_UP_XEBP = 2;
	
	public static final int MARK_UP_OTHER = 9;
	
	private int fileSize;
	private int xebMarkUp;	// XEBJ, XEBP
	private String version;
	private Calendar createDate;
	private Calendar modifyDate;
	private byte encrypt;
	private int blockNum;
	private int oebOff;
	private int blockTableOff;
	private int extension;
	
	public XebHeaderInfo(){
	}
	
	public XebHeaderInfo(int fileSize, int xebMarkUp, String version,  
			Calendar createDate, Calendar modifyDate, 
			byte encrypt, int blockNum, 
			int oebOff, int blockTableOff, int extension){
		this.fileSize = fileSize;
		this.xebMarkUp = xebMarkUp;
		this.version = version;
		this.createDate = createDate;
		this.modifyDate = modifyDate;
		this.encrypt = encrypt;
		this.blockNum = blockNum;
		this.oebOff = oebOff;
		this.blockTableOff = blockTableOff;
		this.extension = extension;
	}

	public int getBlockNum() {
		return blockNum;
	}

	public int getBlockTableOff() {
		return blockTableOff;
	}

	public Calendar getCreateDate() {
		return createDate;
	}

	public byte getEncrypt() {
		return encrypt;
	}

	public int getExtension() {
		return extension;
	}

	public int getFileSize() {
		return fileSize;
	}

	public Calendar getModifyDate() {
		return modifyDate;
	}

	public int getOebOff() {
		return oebOff;
	}

	public String getVersion() {
		return version;
	}

	public int getXebMarkUp() {
		return xebMarkUp;
	}

	public void setBlockNum(int blockNum) {
		this.blockNum = blockNum;
	}

	public void setBlockTableOff(int blockTableOff) {
		this.blockTableOff = blockTableOff;
	}

	public void setCreateDate(Calendar createDate) {
		this.createDate = createDate;
	}

	public void setEncrypt(byte encrypt) {
		this.encrypt = encrypt;
	}

	public void setExtension(int extension) {
		this.extension = extension;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public void setModifyDate(Calendar modifyDate) {
		this.modifyDate = modifyDate;
	}

	public void setOebOff(int oebOff) {
		this.oebOff = oebOff;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setXebMarkUp(int xebMarkUp) {
		this.xebMarkUp = xebMarkUp;
	}

}
