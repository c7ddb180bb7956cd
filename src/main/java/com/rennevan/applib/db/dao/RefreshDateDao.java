/*
 * Keeps one last-refresh timestamp per (type, flag) pair in t_refreshdate, passing the SQL work to
 * DBHepler helper methods. doData checks whether the pair exists first, then either inserts a full
 * row or updates only the date. The date is written as a string and parsed back to a long on read.
 * isOver and delete let callers trim the table by removing the 100 oldest ids.
 */
package com.rennevan.applib.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.rennevan.applib.db.DBHepler;
import com.rennevan.applib.entity.RefreshDate;

//刷新时间记录的添加、修改、删除、查询
public class RefreshDateDao{
	
	private DBHepler dbHpler = null;
	
	public RefreshDateDao(Context context) {
		dbHpler = DBHepler.getInstance(context);
	}
	
	/**
	 * 判断是否存在
	 */
	public boolean isExist(String type,int flag) {
		return dbHpler.getCount("t_refreshdate", "type=? AND flag=?", new String[] {type,String.valueOf(flag)}) > 0;
	}
	
	/**
	 * 存在则进行修改,否则添加
	 */
	public long doData(RefreshDate refreshDate) {

		long rs;
		ContentValues values;

		if (!isExist(refreshDate.getType(),refreshDate.getFlag())) {
			values = new ContentValues();
			values.put("flag", refreshDate.getFlag());
			values.put("type", refreshDate.getType());
			values.put("date", refreshDate.getDate() + "");
			rs = dbHpler.add("t_refreshdate", values);
		} else {
			values = new ContentValues();
			values.put("date", refreshDate.getDate() + "");
			// The update returns the count of affected rows while the insert returns a row id, so
			// rs means something different on each branch.
			rs = dbHpler.update("t_refreshdate", values, "flag=? AND type=?", new String[]{refreshDate.getFlag()+"", refreshDate.getType()+""});
		}

		return rs;
	}

	/**
	 * 获取该表的数量
	 */
	public int getCount() {
		return dbHpler.getCount("t_refreshdate", null, null);
	}

	/**
	 * 查询 根据flag和type查询
	 */
	public RefreshDate searchById(int flag,String type) {
		RefreshDate data = null;
		Cursor cr = dbHpler.queryBySingle("t_refreshdate", "flag=? AND type=?", new String[] { String.valueOf(flag),String.valueOf(type) });
		if (cr.moveToNext()) {
			data = new RefreshDate();

			data.setId(cr.getInt(cr.getColumnIndex("id")));
			data.setFlag(cr.getInt(cr.getColumnIndex("flag")));
			data.setType(cr.getString(cr.getColumnIndex("type")));
			// The stored string is parsed with Long.valueOf, so a non-numeric date throws
			// NumberFormatException.
			data.setDate(Long.valueOf(cr.getString(cr.getColumnIndex("date"))));
		}

		cr.close();

		return data;
	}
	
	public boolean isOver() {
		return getCount() > 1000 ? true : false;
	}

	/**
	 * 删除从最前面开始的100条多余的记录
	 */
	public int delete() {
		int rs = dbHpler.delete("t_refreshdate", " id IN(SELECT id FROM t_refreshdate ORDER BY id LIMIT 0,100) ", null);
		return rs;
	}

}
