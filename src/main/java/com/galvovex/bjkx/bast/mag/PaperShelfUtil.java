/*
 * Checks whether a magazine is already on the shelf by querying LocalMagazinePersistence for a row
 * with its id; the task overload forwards the task's id.
 */
package com.galvovex.bjkx.bast.mag;

import android.content.Context;

import com.galvovex.bjkx.bast.db.DatabaseHelper;
import com.galvovex.bjkx.bast.db.Expression;
import com.galvovex.bjkx.bast.db.LocalMagazinePersistence;
import com.galvovex.bjkx.bast.download.task.MagazineXebTask;
import com.galvovex.bjkx.bast.entity.Cache;

import java.util.List;

/**
 * 判断书架的功能实现类
 */
public final class PaperShelfUtil {
	
	/**
	 * A null task gives false without touching the database.
	 */
	public final static boolean isDuplicatedTask(MagazineXebTask task,Context context ){
		boolean result = false;
		if(task != null){
			result = isDuplicatedTask(task.getId(),context);
		}
		return result;
	}
	
	/**
	 * True when at least one row matches the id. Each call opens and closes its own persistence
	 * object.
	 */
	public final static boolean isDuplicatedTask(String magazineId,Context context){
		boolean result = false;
		LocalMagazinePersistence lpp = new LocalMagazinePersistence(context);
		lpp.open();
		Expression expression = new Expression();
		expression.eq(DatabaseHelper.MagazineColumns.id.toString(), magazineId);
		List<Cache> list = lpp.query(expression);
		lpp.close();
		if(list != null && list.size() >= 1){
			result = true;
		}
		return result;
	}
	
}
