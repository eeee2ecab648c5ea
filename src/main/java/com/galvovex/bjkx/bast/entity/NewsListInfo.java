/*
 * Paged API result carrying OnlineNewsInfo items, a current page number and a count, beside the
 * status fields inherited from PageResultInfo; the list is null until set.
 */
package com.galvovex.bjkx.bast.entity;

import com.galvovex.bjkx.cache.OnlineNewsInfo;

import java.util.List;

/** 
 * desc：接口请求数据
 */
    public class NewsListInfo extends PageResultInfo{

    	private List<OnlineNewsInfo> mList = null;
		private int mCurrentPage;
		private int mCount;

		public List<OnlineNewsInfo> getmList() {
			return mList;
		}

		public void setmList(List<OnlineNewsInfo> mList) {
			this.mList = mList;
		}
		
		public int getCurrentpage() {
			return mCurrentPage;
		}

		/**
		 * Writes the same mCurrentPage field that getCurrentpage reads.
		 */
		public void setCurrenPage(int currentpage) {
			this.mCurrentPage = currentpage;
		}

		public int getCount() {
			return mCount;
		}

		public void setCount(int count) {
			this.mCount = count;
		}
}
