/*
 * Stores per-info records (infoid, flag, type, addtime) in t_inforeader through the shared
 * DBHepler singleton. Reads either build entities or produce a #-delimited infoid string, newest
 * id first. Writes insert one row, delete by id, by a flag/type filter, or delete a batch of ids
 * in one transaction. isOver and the no-argument delete let callers cap the table: once there are
 * more than 1000 rows, the oldest ones are pruned.
 */
package com.rennevan.applib.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rennevan.applib.db.DBHepler;
import com.rennevan.applib.entity.InfoReader;
import com.rennevan.applib.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class InfoReaderDao {

	private DBHepler dbHpler = null;
	
	public InfoReaderDao(Context context) {
		dbHpler = DBHepler.getInstance(context);
	}
	
	/**
	 * 所有信息
	 * @return
	 */
	public List<InfoReader> searchAll(){
		
		List<InfoReader> list = new ArrayList<InfoReader>();
		InfoReader info = null;
		
		SQLiteDatabase db = dbHpler.getWritableDatabase();
		Cursor cr = db.rawQuery("SELECT * FROM t_inforeader ORDER BY id DESC", null);
		while(cr.moveToNext()){
			info = new InfoReader();
			info.setId(cr.getInt(cr.getColumnIndex("id")));
			info.setInfoid(cr.getInt(cr.getColumnIndex("infoid")));
			info.setFlag(cr.getInt(cr.getColumnIndex("flag")));
			info.setType(cr.getInt(cr.getColumnIndex("type")));
			info.setAddtime(cr.getString(cr.getColumnIndex("addtime")));
			
			list.add(info);
		}
		cr.close();
		
		return list;
	}
	
	/**
	 * 所有已读信息id
	 * @param flag
	 * @param type
	 * @return
	 */
	public String searchAll(int flag,int type){
		
		String sql = null;
		String[] params = null;
		StringBuffer sb = new StringBuffer();
		
		// A value of -1 means no filter on that column. If both are -1, no query runs and an empty
		// string is returned.
		if (flag != -1 && type == -1) {
			params = new String[] { String.valueOf(flag) };
			sql = "flag=?";
		} else if (type != -1 && flag == -1) {
			params = new String[] { String.valueOf(type) };
			sql = "type=?";
		} else if (flag != -1 && type != -1) {
			params = new String[] { String.valueOf(flag),String.valueOf(type) };
			sql = "flag=? AND type=?";
		}
		
		if(params != null && sql != null){
			SQLiteDatabase db = dbHpler.getWritableDatabase();
			Cursor cr = db.rawQuery("SELECT * FROM t_inforeader WHERE "+sql+" ORDER BY id DESC", params);
			while(cr.moveToNext()){
				// Each id is wrapped in # on both sides, so ids 7 and 3 give "#7##3#", and a
				// lookup for "#3#" cannot match 13 or 30.
				sb.append("#").append(cr.getInt(cr.getColumnIndex("infoid"))).append("#");
			}
			cr.close();
		}
		
		return sb.toString();
	}
	
	/**
	 * 是否存在
	 * @param infoid
	 * @param flag
	 * @return
	 */
	public boolean isExist(int infoid, int flag){
		
		int rs = -1;
		
		SQLiteDatabase db = dbHpler.getWritableDatabase();
		
		Cursor cr = db.rawQuery("SELECT COUNT(*) FROM t_inforeader WHERE infoid=? AND flag=?", new String[]{String.valueOf(infoid),String.valueOf(flag)});
		if(cr.moveToNext()){
			rs = cr.getInt(0);
		}
		cr.close();
		
		// rs stays -1 when the cursor has no row; any count above 0 means the infoid/flag pair
		// exists.
		return rs > 0 ? true : false;
		
	}
	
	/**
	 * 获取数量
	 * @return
	 */
	public int getCount(){
		
		int count = 0;
		
		SQLiteDatabase db = dbHpler.getReadableDatabase();
		Cursor cr = db.rawQuery("SELECT COUNT(*) FROM t_inforeader", null);
		if(cr.moveToNext()){
			count = cr.getInt(0);
		}
		cr.close();
		
		return count;
				
	}
	
	/**
	 * 是否超出记录
	 * @return
	 */
	public boolean isOver() {
		// The test is strictly greater, so exactly 1000 rows returns false.
		return getCount() > 1000 ? true : false;
	}
	
	public long add(InfoReader info){
		
		SQLiteDatabase db = dbHpler.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("flag", info.getFlag());
		values.put("infoid", info.getInfoid());
		values.put("type", info.getType());
		// addtime is taken from the current time, not from the entity, so any addtime set on info
		// is ignored.
		values.put("addtime", DateUtil.getNowDateLong());
		
		// Returns the new row id, or -1 on failure. "flag" only serves as the null-column hack for
		// empty values.
		long rs = db.insert("t_inforeader", "flag", values);
		return rs;
	}
	
	public int delete(int id){
		
		SQLiteDatabase db = dbHpler.getWritableDatabase();
		
		int rs = db.delete("t_inforeader", "id=?", new String[]{ String.valueOf(id) });
		return rs;
	}
	
	/**
	 * Uses the same -1 filter rules as the string search. With both values at -1, nothing is
	 * deleted and 0 is returned.
	 */
	public int delete(int flag,int type){
		
		int rs = 0;
		String sql = null;
		String[] params = null;

		if (flag != -1 && type == -1) {
			params = new String[] { String.valueOf(flag) };
			sql = "flag=?";
		} else if (type != -1 && flag == -1) {
			params = new String[] { String.valueOf(type) };
			sql = "type=?";
		} else if (flag != -1 && type != -1) {
			params = new String[] { String.valueOf(flag),String.valueOf(type) };
			sql = "flag=? AND type=?";
		}
		
		if(params != null && sql != null){
			SQLiteDatabase db = dbHpler.getWritableDatabase();
			rs = db.delete("t_inforeader", sql, params);
		}
		
		return rs;
		
	}
	
	public int delete(int[] ids){
		
		int rs = 0;
		
		SQLiteDatabase db = dbHpler.getWritableDatabase();
		// All deletes commit together. If any one throws, setTransactionSuccessful is skipped, so
		// endTransaction rolls every delete back and the method returns 0.
		db.beginTransaction();
		try {
			for (int id : ids) {
				rs += db.delete("t_inforeader", "id=?", new String[] { String.valueOf(id) });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// 出错时回滚事务，返回0
			rs = 0;
		} finally {
			db.endTransaction();
		}
		
		return rs;
		
	}
	
	public int delete(){
		
		SQLiteDatabase db = dbHpler.getWritableDatabase();
		
		// Takes the infoids of the 100 lowest-id rows, then removes every row carrying those
		// infoids. If an infoid also appears outside that window, more than 100 rows are deleted.
		int rs = db.delete("t_inforeader", " infoid IN(SELECT infoid FROM t_inforeader ORDER BY id LIMIT 0,100) ", null);
		return rs;
	}
	
	
	
}
