package com.lorraro.xeb.common;

public class XebTextBlock extends AbstractXebBlock {

	protected int xbiId;

	public XebTextBlock() {
	}

	public XebTextBlock(byte[] data, byte type) {
		super(data, type);
	}

	public XebTextBlock(byte[] data, byte type, int xbiId) {
		super(data, type);
		this.xbiId = xbiId;
	}

	public int getXbiId() {
		return xbiId;
	}

	public void setXbiId(int xbiId) {
		this.xbiId = xbiId;
	}
	
	@Override
	public String toString() {
		return "[ " + type + ", " + data.length + ", "+ xbiId + " ]";
	}

}
