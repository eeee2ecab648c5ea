/*
 * Holds one interactive element's kind and target: an integer type from the constants below, plus
 * an aid or an xref string. XebUtil writes and parses these values as the type and target segments
 * of interact URLs.
 */
package com.galvovex.bjkx.xeb;

public class XebInteractive {

	public static final int INTERACT_UNDEFINE = 0;
	
	public static final int INTERACT_TYPE_TRANS = 1;

	public static final int INTERACT_TYPE_REMARK = 2;
	
	public static final int INTERACT_TYPE_SUB = 3;
	
	public static final int INTERACT_TYPE_MP4 = 4;
	
	public static final int INTERACT_TYPE_3GP = 5;
	
	public static final int INTERACT_TYPE_MP3 = 6;
	
	public static final int INTERACT_TYPE_AMR = 7;
	
	public static final int INTERACT_TYPE_AAC = 8;
	
	public static final int INTERACT_TYPE_M4A = 9;

	public static final int INTERACT_TYPE_TEXT = 10;
	
	public static final int INTERACT_TYPE_PIC = 11;
	
	public static final int INTERACT_TYPE_OFFSITE_LINK = 12;
	
	public static final int INTERACT_TYPE_INNER_NEWS = 13;
	
	public static final int INTERACT_TYPE_NA = 14;
	
	public static final int INTERACT_TYPE_MUSIC = 15;
	
	/**
	 * One of the INTERACT_* codes, though parsing accepts any non-negative integer, so values
	 * outside this list can appear.
	 */
	private int type;
	
	private String aid;
	
	/**
	 * Used instead of aid only when type is INTERACT_TYPE_OFFSITE_LINK, and then holds the
	 * external link text.
	 */
	private String xref;
	
	public XebInteractive() {
		
	}
	
	public XebInteractive(int type) {
		this.type = type;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getXref() {
		return xref;
	}

	public void setXref(String xref) {
		this.xref = xref;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}
	
}
