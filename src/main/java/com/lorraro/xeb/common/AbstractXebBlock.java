package com.lorraro.xeb.common;

/**
 * XEB数据块（文本、图像、音视频）的基类：块类型与解密、解压后的数据
 */
public abstract class AbstractXebBlock {

	protected byte[] data;
	protected byte type;

	public AbstractXebBlock() {
	}

	public AbstractXebBlock(byte[] data, byte type) {
		this.data = data;
		this.type = type;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setType(byte type) {
		this.type = type;
	}
}
