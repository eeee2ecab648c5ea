/*
 * Paged API result carrying FocusNewsContentInfo items; the list stays null after construction
 * until setmList is called.
 */
package com.galvovex.bjkx.bast.entity;

import java.util.List;

/** 
 * desc：接口请求数据
 */
public class FocusNewsContentListInfo extends PageResultInfo{
	private List<FocusNewsContentInfo> mList = null;

	public List<FocusNewsContentInfo> getmList() {
		return mList;
	}

	public void setmList(List<FocusNewsContentInfo> mList) {
		this.mList = mList;
	}

	public FocusNewsContentListInfo(){
		mList = mList;
	}
}
