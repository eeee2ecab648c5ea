/*
 * Declares the magazine shelf operations: a finished MagazineXebTask goes in, Magazine objects
 * come back, per-item changes report a boolean and shelf-wide sync, expiry and cleanup calls
 * return nothing.
 */
package com.galvovex.bjkx.bast.mag;

import com.galvovex.bjkx.bast.download.task.MagazineXebTask;
import com.galvovex.bjkx.bast.entity.Magazine;

import java.util.List;

public interface IMagazineShelfManager {
	
	public boolean addMagazine(MagazineXebTask task);

	public boolean readMagazine(Magazine mag);

	public boolean lockMagazine(Magazine mag);

	public boolean unlockMagazine(Magazine mag);

	public boolean updateMagazineLastReadPosition(Magazine mag, int value);

	public boolean deleteMagazine(Magazine mag);

	public void syncMagazineShelf();
	
	public int statisticsMagazineCount();
	
	public int statisticsUnreadMagazine();
	
	public void removeExpiredMagazine();
	
	public void removeExpiredDeleteMagazineRecord();

	public List<Magazine> loadMagazineList();
	
	public void cleanShelf();

}
