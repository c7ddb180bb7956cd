/*
 * Applies the numbered schema statements from Yst_InitAllTables and stores the last key in
 * yst_sysVersion.versionNo. createAllTable runs every statement on the connection handed to it
 * while the database is being created. createNewSql reads the stored number and runs, through
 * Yst_DbUtil, only the statements with a higher key. A failing statement is logged and skipped,
 * and the loop continues.
 */
package com.torvero.ichat.db;

import android.database.sqlite.SQLiteDatabase;

import com.torvero.ichat.utils.Lg;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 该类用于创建数据库和升级数据库的命令 
 */
public class DbTablesCreate {
	Yst_DbUtil dbutil;
	public DbTablesCreate() {
		dbutil = Yst_DbUtil.getInstance();
	}

	/**
	 * 该函数会创建数据库，如果该数据库已经存在，可能报错。
	 */
	public void createAllTable(SQLiteDatabase db) {
		debug("____1. begin create all table_________");
		int i=0;

		String sql;
		LinkedHashMap<Integer, String> hashmap = Yst_InitAllTables.getTables();
        for (Iterator<Map.Entry<Integer, String>> iter = hashmap.entrySet().iterator(); iter. hasNext();) {    
            Map.Entry<Integer, String> entry = iter.next();    
            Object key = entry.getKey();   
            Object value = entry.getValue();
            if(key!=null && value!=null){
            	// i ends as the last non-null key in insertion order. With the current list that
            	// key is 13, so a new database records versionNo 13.
            	i = Integer.parseInt(key.toString());
            	sql = value.toString();
				try {
					debug(sql);
					db.execSQL(sql);
				} catch (Exception e) {
					error(sql);
					error(e);
				}
            }
        }
		//update version No.
		sql = "Update yst_sysVersion set versionNo="+i;
		try {
			debug(sql);
			db.execSQL(sql);
		} catch (Exception e) {
			error(sql);
			error(e);
		}
	}
	
	/**
	 * 该函数只用于创建或更新数据库表
	 */
	public void createNewSql(){
		debug("_______2. new table or feilds.________");
		int i=0;
		int oldVersion=-1;
		//get old version no.
		try {
			// Max always yields one row. A NULL maximum comes back as "", which makes parseInt
			// throw and leaves oldVersion at -1, and a failed query does the same, so every
			// statement then runs.
			Object no = dbutil.getValue("Select Max(versionNo) From yst_sysVersion");
			if (no!=null){
				oldVersion = Integer.parseInt(no.toString());
			}
		} catch (Exception e) {
			error(e);
		}

		String sql;
		LinkedHashMap<Integer, String> hashmap = Yst_InitAllTables.getTables();
        for (Iterator<Map.Entry<Integer, String>> iter = hashmap.entrySet().iterator(); iter. hasNext();) {    
            Map.Entry<Integer, String> entry = iter.next();    
            Object key = entry. getKey();   
            Object value = entry.getValue();
            if(key!=null && value!=null){
            	i = Integer.parseInt(key.toString());
            	// For example, with 13 stored and a new entry at key 14, only key 14 runs; with
            	// -1, all keys from 0 run.
            	if (i>oldVersion){ //create new SQL
	            	sql = value.toString();
					try {
						debug("____new: "+sql);
						dbutil.execSQL(sql);
					} catch (Exception e) {
						error(sql);
						error(e);
					}
            	}
            }
        }
		debug("__oldVersionNo="+oldVersion);
		// Writes the last key seen, whether or not that statement ran; an empty list writes 0.
		doUpdateVersionNo(i);
	}
	
	private void doUpdateVersionNo(int no){
		String sql = "Update yst_sysVersion set versionNo="+no;
		try {
			debug(sql);
			dbutil.execSQL(sql);
		} catch (Exception e) {
			error(sql);
			error(e);
		}
	}
	
	private void debug(String message){
		Lg.debug(message);
	}
	
	private void error(String message){
		Lg.error(message);
		System.out.println("_________error:"+message);
	}
	
	private void error(Exception ex){
		Lg.error(ex);
		System.out.println("_________error:"+ex.toString());
	}
}
