/*
 * Orders shelf entries, both download tasks and magazines, by one of three keys chosen at
 * construction or through setSort. Time keys sort newest first and names sort in ascending String
 * order; an entry without the key is treated as 0 or the empty string. Null entries or an unknown
 * key compare as equal and are logged.
 */
package com.galvovex.bjkx.bast.adapter;

import com.galvovex.bjkx.bast.download.task.MagazineXebTask;
import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.entity.Magazine;
import com.galvovex.bjkx.bast.log.Log;

import java.util.Comparator;

public class TaskSortComparator implements Comparator<Cache>{
	public static final int SORT_BY_RECEIVE_TIME = 1;
	public static final int SORT_BY_READ_TIME = 2;
	public static final int SORT_BY_PAPER_NAME = 3;
	private int sort;
	
	public TaskSortComparator(){
		// Default mode is receive time.
		sort = SORT_BY_RECEIVE_TIME;
	}
	public TaskSortComparator(int sort){
		this.sort = sort;
	}
	
	public void setSort(int sort) {
		this.sort = sort;
	}
	
	public int getSort() {
		return this.sort;
	}

	@Override
	public int compare(Cache fCache, Cache sCache) {
		int result = 0;
		if(fCache != null && sCache != null) {
			if(sort == SORT_BY_RECEIVE_TIME) {
				long fReceiveTime=0L, sReceiveTime=0L;

                if(fCache instanceof MagazineXebTask) {
                    fReceiveTime = ((MagazineXebTask) fCache).getCreateTaskTime();
                } else if(fCache instanceof Magazine) {
                    fReceiveTime = ((Magazine) fCache).getCreateTaskTime();
                }

				if(sCache instanceof MagazineXebTask ) {
					sReceiveTime = ((MagazineXebTask) sCache).getCreateTaskTime();
				} else if(sCache instanceof Magazine) {
					sReceiveTime = ((Magazine) sCache).getCreateTaskTime();
				}
				// Reversed comparison puts larger times first: f=100 and s=200 give 1, so s sorts
				// before f.
				result = fReceiveTime < sReceiveTime ? 1 : (fReceiveTime == sReceiveTime ? 0 : -1);
			} else if(sort == SORT_BY_READ_TIME) {
				long fLastReadTime=0L, sLastReadTime=0L;
				
				// Download tasks keep read time 0, so they sort after magazines with a positive
				// read time.
				if(fCache instanceof MagazineXebTask ) {
					// download tasks have no read time
				} else if(fCache instanceof Magazine) {
					fLastReadTime = ((Magazine) fCache).getLastReadTime();
				}
				
				if(sCache instanceof MagazineXebTask) {
					// download tasks have no read time
				} else if(sCache instanceof Magazine) {
					sLastReadTime = ((Magazine) sCache).getLastReadTime();
				}
				result = fLastReadTime < sLastReadTime ? 1 : (fLastReadTime == sLastReadTime ? 0 : -1);
			} else if(sort  == SORT_BY_PAPER_NAME) {
				String fPaperTitle = "", sPaperTitle = "";

				if(fCache instanceof MagazineXebTask) {
					fPaperTitle = ((MagazineXebTask) fCache).getProductName();
				} else if(fCache instanceof Magazine) {
					fPaperTitle = ((Magazine) fCache).getProductName();
				}
				if(sCache instanceof MagazineXebTask) {
					sPaperTitle = ((MagazineXebTask) sCache).getProductName();
				} else if(sCache instanceof Magazine) {
					sPaperTitle = ((Magazine) sCache).getProductName();
				}
				
				// compareTo is case-sensitive, and entries of other types keep "" and sort before
				// any non-empty name.
				result = fPaperTitle.compareTo(sPaperTitle);
			} else {
				Log.e("Unexcepted sort type");
			}
		} else {
			Log.w("unexcepted null object while cast the cache object");
		}
		// The 0 left by the null and unknown-sort paths makes those pairs count as equal.
		return result;
	}
}
