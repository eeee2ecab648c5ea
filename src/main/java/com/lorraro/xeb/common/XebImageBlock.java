package com.lorraro.xeb.common;

public class XebImageBlock extends AbstractXebBlock {

	public static final byte COLOR_STYLE_COLOR = 0x00;
	public static final byte COLOR_STYLE_GRAY = 0x01;
	public static final byte COLOR_STYLE_W_AND_B = 0x02;

	public static final byte IMAGE_TYPE_PNG = 0x01;
	public static final byte IMAGE_TYPE_GIF = 0x02;
	public static final byte IMAGE_TYPE_JPEG = 0x03;

	protected byte colorStyle;
	protected byte imageType;
	protected int width;
	protected int height;

	public XebImageBlock() {
	}

	public XebImageBlock(byte[] data, byte type) {
		super(data, type);
	}

	public XebImageBlock(byte[] data, byte type, byte colorStyle,
			byte imageType, int width, int height) {
		super(data, type);
		this.colorStyle = colorStyle;
		this.imageType = imageType;
		this.width = width;
		this.height = height;
	}

	public byte getColorStyle() {
		return colorStyle;
	}

	public int getHeight() {
		return height;
	}

	public byte getImageType() {
		return imageType;
	}

	public int getWidth() {
		return width;
	}

	public void setColorStyle(byte colorStyle) {
		this.colorStyle = colorStyle;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setImageType(byte imageType) {
		this.imageType = imageType;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public String toString() {
		return "[ " + type + ", " + data.length + ", " + colorStyle + ", " + imageType + ", " + width + ", " + height + " ]";
	}
	
}
