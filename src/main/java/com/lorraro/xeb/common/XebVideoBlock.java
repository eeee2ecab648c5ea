package com.lorraro.xeb.common;

public class XebVideoBlock extends AbstractXebBlock {

	public XebVideoBlock() {
	}

	public XebVideoBlock(byte[] data, byte type) {
		super(data, type);
	}
	
	@Override
	public String toString() {
		return "[ " + type + ", " + data.length + " ]";
	}

}
