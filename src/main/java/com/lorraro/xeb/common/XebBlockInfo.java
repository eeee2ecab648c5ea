package com.lorraro.xeb.common;

public class XebBlockInfo {
	public static final byte BLOCK_TYPE_HTML = 0;
	public static final byte BLOCK_TYPE_JPEG = 2;
	public static final byte BLOCK_TYPE_OPF = 4;
	public static final byte BLOCK_TYPE_COVERPAGE = 5;
	public static final byte BLOCK_TYPE_CONTABLE = 6;
	public static final byte BLOCK_TYPE_SMALLCOVER = 11;
	public static final byte BLOCK_TYPE_ORIGINCOVER = 12;
	public static final byte BLOCK_TYPE_WAV = 9;
	public static final byte BLOCK_TYPE_AVI = 10;
	public static final byte BLOCK_TYPE_GIF = 20;
	public static final byte BLOCK_TYPE_PNG = 21;
	public static final byte BLOCK_TYPE_TXT = 22;
	public static final byte BLOCK_TYPE_MP3 = 23;
	public static final byte BLOCK_TYPE_3GP = 24;
	public static final byte BLOCK_TYPE_MP4 = 25;
	public static final byte BLOCK_TYPE_AMR = 30;
	public static final byte BLOCK_TYPE_AAC = 31;
	public static final byte BLOCK_TYPE_M4A = 32;
	
	private int xbiID;
	private byte xbiType;
	private boolean xbiPagination;
	private byte xbiEncrypt;
	private boolean xbiCompress;
	private int xbiOffset;
	private int xbiLength;
	private int xbiComLength;
	private int xbiCssPos;
	
	public XebBlockInfo(){
	}
	
	public XebBlockInfo(int xbiID, byte xbiType, boolean xbiPagination, byte xbiEncrypt,
			boolean xbiCompress, int xbiOffset, int xbiLength, int xbiComLength, 
			int xbiCssPos){
		this.xbiID = xbiID;
		this.xbiType = xbiType;
		this.xbiPagination = xbiPagination;
		this.xbiEncrypt = xbiEncrypt;
		this.xbiCompress = xbiCompress;
		this.xbiOffset = xbiOffset;
		this.xbiLength = xbiLength;
		this.xbiComLength = xbiComLength;
		this.xbiCssPos = xbiCssPos;
	}
	
	public int getXbiComLength() {
		return xbiComLength;
	}

	public int getXbiCssPos() {
		return xbiCssPos;
	}

	public byte getXbiEncrypt() {
		return xbiEncrypt;
	}

	public int getXbiID() {
		return xbiID;
	}

	public int getXbiLength() {
		return xbiLength;
	}

	public int getXbiOffset() {
		return xbiOffset;
	}

	public byte getXbiType() {
		return xbiType;
	}
	
	public boolean isXbiCompress() {
		return xbiCompress;
	}

	public boolean isXbiPagination() {
		return xbiPagination;
	}

	public void setXbiComLength(int xbiComLength) {
		this.xbiComLength = xbiComLength;
	}

	public void setXbiCompress(boolean xbiCompress) {
		this.xbiCompress = xbiCompress;
	}

	public void setXbiCssPos(int xbiCssPos) {
		this.xbiCssPos = xbiCssPos;
	}

	public void setXbiEncrypt(byte xbiEncrypt) {
		this.xbiEncrypt = xbiEncrypt;
	}

	public void setXbiID(int xbiID) {
		this.xbiID = xbiID;
	}

	public void setXbiLength(int xbiLength) {
		this.xbiLength = xbiLength;
	}

	public void setXbiOffset(int xbiOffset) {
		this.xbiOffset = xbiOffset;
	}

	public void setXbiPagination(boolean xbiPagination) {
		this.xbiPagination = xbiPagination;
	}

	public void setXbiType(byte xbiType) {
		this.xbiType = xbiType;
	}
	
	@Override
	public String toString() {
		return "XebBlockInfo [ " + xbiID + "," + xbiType + "," + xbiPagination + "," + xbiEncrypt + "," + xbiCompress + "," + xbiOffset + "," + xbiLength + "," + xbiComLength + "," + xbiCssPos + " ]";
	}
	
}
