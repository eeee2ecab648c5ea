/*
 * Base type for every parsed node. It stores an int type tag from the TYPE_ constants, set by each
 * subclass constructor, along with the node's text content. setElementText runs its input through
 * removeCDATA, so a CDATA-wrapped value is unwrapped before getElementText returns it. toString
 * prints the runtime class name, hash code and tag.
 */
package com.galvovex.bjkx.bast.xmlparser.data;

public class XmlObject {
	public static final int TYPE_BLOCK		= 1;
	public static final int TYPE_BUTTON		= 2;
	public static final int TYPE_IMAGE		= 3;
	public static final int TYPE_ITEM		= 4;
	public static final int TYPE_OBJECT		= 5;
	public static final int TYPE_PAGE		= 6;
	public static final int TYPE_RATIO		= 7;
	public static final int TYPE_RESPONSE	= 8;
	public static final int TYPE_RESPONSEITEM= 9;
	public static final int TYPE_TEXT		= 10;
	public static final int TYPE_OPFBLOCK	= 11;
	public static final int TYPE_CLASS      = 12;//资费
	public static final int TYPE_ORDER      = 13;//订购
	public static final int TYPE_RECOMMEND  = 14;//推荐类
	public static final int TYPE_CANAL     = 15;//侯选渠道
	public static final int TYPE_ENTITY     = 16;//元素
	public static final int TYPE_CONTENT_LIST = 17;//内容列表
	public static final int TYPE_CLIST 		= 18;//目录
	public static final int TYPE_FIMG		= 19;//首页图片

	/**
	 * These tags are not declared in numeric order, but 1 through 28 are each used once, so a new
	 * tag must take an unused number to keep getType checks unambiguous.
	 */
	public static final int TYPE_RSP        = 22;//sp 
	public static final int TYPE_CONTENT    = 21;//目录
	public static final int TYPE_POPULARIZE_WORD      = 23;//数数补丁文件
	public static final int TYPE_CUSTOM      = 24;//查看我的定制
	public static final int TYPE_SONG        = 20;//歌曲长链接
	public static final int TYPE_CONTENT_NOTE = 25;//提示文案--弹窗界面提示文案
	public static final int TYPE_NAME_NOTE   = 26;//提示文案--歌手噢提示文案
	public static final int TYPE_SUBTITLE_NOTE = 27;//提示文案--标注信息文案
	public static final int TYPE_XUYAN_NOTE    = 28 ;//续延手子框提示文案
	protected int type = 0;
	protected String elementText;
	
	public XmlObject(int type){
		this.type = type;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public String getElementText(){
		return elementText;
	}
	
	public void setElementText(String text){
		elementText = removeCDATA(text);
	}
	
	/**
	 * Strips the wrapper only when the marker starts at index 0: its 8 characters are dropped from
	 * the front and 2 from the end, so "![CDATA[abc]]" becomes "abc". Text without the marker, or
	 * with it later in the string, is returned unchanged, and null stays null.
	 */
	private String removeCDATA(String text){
		String result = null;
		if(text != null){
			result = text;
			int start = result.indexOf("![CDATA[");
			if(start == 0){
				result = result.substring("![CDATA[".length(), result.length() - 2);
			}
		}
		return result;
	}
	
	/**
	 * The class name and the decimal hashCode are joined with no separator, which gives a string
	 * such as ...XmlButton12345@ [type = 2].
	 */
	public String toString(){
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(this.getClass().getName()).append(hashCode()).append("@ [");
		sBuilder.append("type = ").append(type).append("]");
		
		return sBuilder.toString();
	}
}
