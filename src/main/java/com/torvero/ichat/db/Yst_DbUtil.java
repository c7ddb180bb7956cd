/*
 * Singleton wrapper that runs SQL on DBManager's shared connection and turns results into strings,
 * numbers and row maps. Every access through getDB raises DBManager's open count. The methods that
 * finish their work here call close in a finally block to lower it again: execSQL, getValue,
 * querySqlToList, exists, and getCount through getValue. querySql alone leaves the count raised
 * and hands its Cursor to the caller.
 */
package com.torvero.ichat.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvero.ichat.utils.Lg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Yst_DbUtil {

	private static Yst_DbUtil instance;
	private Yst_DbUtil(){
	}
	
	public static Yst_DbUtil getInstance() {
		if (null == instance) {
			synchronized (Yst_DbUtil.class) {
				if (null == instance) {
					instance = new Yst_DbUtil();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Each call adds one to DBManager's open count and must be matched by one close().
	 */
	public  synchronized  SQLiteDatabase getDB(){
		SQLiteDatabase db = DBManager.getInstance().openDatabase();
		return db;
	}
	
	/**
	 * 关闭
	 */
	public synchronized  void close() {
		DBManager.getInstance().closeDatabase();
	}

	/**
	 * @param sql
	 *            执行无返回值的Sql语句，如insert、update等。无参数。
	 */
	public  synchronized void execSQL(String sql) throws Exception {
		SQLiteDatabase db = getDB();
		// The statement runs in its own transaction. If execSQL throws, setTransactionSuccessful
		// is skipped, endTransaction rolls the change back, and the exception reaches the caller
		// after the open count is released.
		db.beginTransaction();
		try{
			debug("   >>>" + sql);
			db.execSQL(sql);
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
			close();
		}
	}

	/**
	 * @param sql
	 *            执行无返回值的Sql语句，如insert、update等。有参数。
	 * @param params
	 *            参数，替换Sql语句中的?
	 */
	public  synchronized void execSQL(String sql, Object[] params) throws Exception {
		SQLiteDatabase db = getDB();
		db.beginTransaction();
		try{
			debug("   >>>" + sql);
			db.execSQL(sql, params);
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
			close();
		}
	}

	/**
	 * @param sql
	 *            查询语句，不带参数
	 * @return 返回Cursor
	 */
	public synchronized Cursor querySql(String sql) {
		return querySql(sql, null);
	}

	/**
	 * @param sql
	 *            查询语句，带参数
	 * @return 返回Cursor
	 */
	public synchronized  Cursor querySql(String sql, String[] whereParams) {
		// The Cursor depends on the connection opened here, so the caller closes the Cursor first
		// and then calls close().
		Cursor res;
		debug("   >>>" + sql);
		SQLiteDatabase db = getDB();
		res = db.rawQuery(sql, whereParams);
		return res;
	}
	
	/**
	 * Returns the first column of the first row as a String. It returns null when there are no
	 * rows or the query throws, and "" when the value itself is NULL.
	 */
	public  synchronized  Object getValue(String sql, String[] whereParams){
		Object res = null;
		Cursor cursor=null;
		try {
			cursor = querySql(sql, whereParams);
			if (cursor == null) return res;

			int count = cursor.getCount();
	        if (count <= 0) {
	        	return res;
	        }
			cursor.moveToFirst();
	        if (cursor.isAfterLast()) {
	        	res = null;
	        }else{
	        	res = getString(cursor, 0);
	        }
		} catch (Exception e) {
			// Returning here still runs the finally block, so the cursor and the open count are
			// released.
			return null;
		}finally{
			try {
				if (cursor!=null){
					cursor.close();
				}
				close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		//if null, then return ""
		if (res==null) res = "";
		debug("getValue()="+res);
		return res;
	}
	
	public synchronized  Object getValue(String sql){
		return getValue(sql,null);
	}
	
	/**
	 * 
	* @Title: findBySql
	* @Description: 查询返回列表，并返回结果。
	* @param sql 查询语句
	* @return ArrayList<HashMap<String,String>>
	 */
	public synchronized ArrayList<HashMap<String, String>> findBySql(String sql) {
		return querySqlToList(sql, null);
	}

	/**
	 * 
	* @Title: querySqlToList
	* @Description: 查询返回列表，并返回结果。
	* @param sql 查询语句
	* @param whereParams 参数，替换Sql语句中的?
	* @return ArrayList<HashMap<String,String>>
	 */
	public synchronized ArrayList<HashMap<String, String>> querySqlToList(String sql, String[] whereParams ) {
		debug("  querySqlToList>>>" + sql);
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		Cursor result = null;
		try {
			result = querySql(sql, whereParams);
			if (result == null)
				return list;
	
			// On an empty result, moveToFirst leaves the cursor after the last row, so the loop
			// never runs.
			result.moveToFirst();
			while (!result.isAfterLast()) {
				HashMap<String, String> maps = new HashMap<String, String>();
				for (int i = 0; i < result.getColumnCount(); i++) {
					maps.put(result.getColumnName(i), result.getString(i));
				}
				list.add(maps);
				result.moveToNext();
			}
		} catch (Exception e) {
			error(e);
		} finally {
			try {
				if (result!=null){
					result.close();
				}
				close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return list;
	}

	public synchronized  boolean exists(String sql){
		return exists(sql,null);
	}
	/**
	 * True whenever the query returns at least one row, whatever its values; a query error returns
	 * false.
	 */
	public synchronized boolean exists(String sql, String[] whereParams) {
		boolean res = false;
		Cursor result = null;
		try {
			result = querySql(sql, whereParams);
			if (result == null) {
				debug("not exists()"+"="+res);
				return res;
			}
			if (result.getCount() > 0){
				res = true;
			}else{
				res = false;
			}
			debug("__count="+result.getCount());
		} catch (Exception e) {
			error("_"+sql+","+e.getMessage());
			error(e);
			return false;
		} finally {
			try {
				if (result!=null){
					result.close();
				}
				close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		debug("exists()"+"="+res);
		return res;
	}

	/**
	 * Looks up a key without regard to case. It returns the first matching key's value, "" when
	 * nothing matches or the value is null, and null only when the map or key is null. For
	 * example, "NAME" finds an entry stored as "name".
	 */
	public  String getFieldValue(HashMap<String,String> maps, String key) {
		if(maps==null || key==null){
			return null;
		}else{
			String val = "";
			for (Map.Entry<String,String> e : maps.entrySet()) {  
				if(e.getKey()!=null){
					String k = e.getKey().toString();
					if(k.equalsIgnoreCase(key)){//not case sensitive
		                Object v = e.getValue();
		                if(v!=null){
		                	val = v.toString();
		                }
		                break;
					}
				}
	        }
			return val;
		}
	}
	
	public synchronized  int getCount(String sql) {
		int count=0;
		Object res = getValue(sql);
		// getValue yields "" when there is no value, and that counts as 0.
		if (res != null && !"".equals(res.toString())) {
			count=Integer.parseInt(res.toString());
		}
		return count;
	}
	
	public synchronized  int getCount(String sql,String[] params) {
		int count=0;
		Object res = getValue(sql,params);
		if (res != null && !"".equals(res.toString())) {
			count=Integer.parseInt(res.toString());
		}
		return count;
	}

	/**
	 * 以下是辅助方法
	 */

	public  String getString(Cursor result, int index) {
		// A null cursor or an out-of-range index leaves the default; bad indexes are also logged.
		// getInt and getDouble follow the same pattern with 0 as the default.
		String val = "";
		if (result == null){
			val = "";
		}
		else if(index<0){
			error("columnIndex < 0 error!");
		}
		else if(index >= result.getColumnCount()){
			error("columnIndex cannot more than result.getColumnCount()!");
		}else{
			val = result.getString(index);
		}
		return val;
	}

	public  String getString(Cursor result, String field) {
		String val = "";
		if (result == null){
			val = "";
		}else{
			// A missing column name gives index -1, which is logged and leaves the default.
			int index = result.getColumnIndex(field);
			if(index < 0){
				error("" + field + " not exists!");
			}else{
				val = result.getString(index);
			}
		}
		return val;
	}

	public  int getInt(Cursor result, int index) {
		int val = 0;
		if (result == null){
			val = 0;
		}
		else if(index < 0){
			error("columnIndex < 0 error!");
		}
		else if(index >= result.getColumnCount()){
			error("columnIndex cannot more than result.getColumnCount()!");
		}else{
			val = result.getInt(index);
		}
		return val;
	}
	
	public  int getInt(Cursor result, String field) {
		int val = 0;
		if (result == null){
			val = 0;
		}else{
			int index = result.getColumnIndex(field);
			if(index < 0){
				error("" + field + ": columnIndex < 0 error!");
			}else{
				val = result.getInt(index);
			}
		}
		return val;
	}
	
	public  double getDouble(Cursor result, int index) {
		double val = 0d;
		if (result == null){
			val = 0d;
		}
		else if(index < 0){
			error("columnIndex < 0 error!");
		}
		else if(index >= result.getColumnCount()){
			error("columnIndex cannot more than result.getColumnCount()!");
		}else{
			val = result.getDouble(index);
		}
		return val;
	}
	
	public  double getDouble(Cursor result, String field) {
		double val = 0d;
		if (result == null){
			val = 0d;
		}else{
			int index = result.getColumnIndex(field);
			if(index < 0){
				error("" + field + ": columnIndex < 0 error!");
			}else{
				val = result.getDouble(index);
			}
		}
		return val;
	}
	
	public  String getStr(String[] items) {
		// Puts a comma after every item, including the last: {"a","b"} gives "a,b,".
		if(items==null || items.length==0) return "";
		StringBuilder sb = new StringBuilder();
		for( int i=0;i<items.length;i++){
			sb.append(items[i]);
			sb.append(",");
		}
		return sb.toString();
	}

	public boolean isEmpty(String str) {
		// Whitespace-only text counts as empty, so "  " returns true.
		return str == null || "".equals(str.trim());
	}

	///LOG Begin
	private void debug(String message){
		Lg.debug(message);
	}
	private void error(String message){
		Lg.error(message);
	}	
	private void error(Exception ex){
		Lg.error(ex);
	}

}
