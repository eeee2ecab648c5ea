/*
 * Pairs a first-entry hint image resource id with a bubble-enabled flag, both set by the
 * constructor.
 */
package com.galvovex.bjkx.bast.entity;

public class FirstTip {
	
	/**第一次进入栏目时需要显示的提示图片**/
	public int imgRid = -1;
	/**第一次进入时气泡是否可用**/
	public boolean isEnableButton;
	
	public FirstTip(int imgid,boolean isEnable){
		imgRid = imgid;
		isEnableButton = isEnable;
	}

}
