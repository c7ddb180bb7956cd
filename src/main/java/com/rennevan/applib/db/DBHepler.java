/*
 * Single SQLite helper for two tables, one of read-info records and one of refresh dates. It adds
 * thin insert, update, delete, count and query calls that fetch the database from the helper on
 * each call. The instance keeps the application context rather than the caller's.
 */
package com.rennevan.applib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类（单例）
 */
public class DBHepler extends SQLiteOpenHelper {

	private static final String DB_NAME = "applib.db";
	/**
	 * Raising this runs onUpgrade, which drops both tables and recreates them, losing every stored
	 * row.
	 */
	private static final int DB_VERSION = 1;

	private static DBHepler mInstance;

	private DBHepler(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public synchronized static DBHepler getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DBHepler(context.getApplicationContext());
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE t_inforeader (id INTEGER PRIMARY KEY AUTOINCREMENT, infoid INTEGER, flag INTEGER, type INTEGER, addtime TEXT)");
		db.execSQL("CREATE TABLE t_refreshdate (id INTEGER PRIMARY KEY AUTOINCREMENT, flag INTEGER, type TEXT, date TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS t_inforeader");
		db.execSQL("DROP TABLE IF EXISTS t_refreshdate");
		onCreate(db);
	}

	public long add(String table, ContentValues values) {
		// Returns the new row id, or -1 when the insert fails.
		return getWritableDatabase().insert(table, null, values);
	}

	public long update(String table, ContentValues values, String where, String[] whereArgs) {
		return getWritableDatabase().update(table, values, where, whereArgs);
	}

	public int delete(String table, String where, String[] whereArgs) {
		return getWritableDatabase().delete(table, where, whereArgs);
	}

	public int getCount(String table, String where, String[] whereArgs) {
		int count = 0;
		// Selecting COUNT(*) returns a single one-column row; count stays 0 if no row comes back.
		Cursor cr = getReadableDatabase().query(table, new String[] { "COUNT(*)" }, where, whereArgs, null, null, null);
		if (cr.moveToNext()) {
			count = cr.getInt(0);
		}
		cr.close();
		return count;
	}

	public Cursor queryBySingle(String table, String where, String[] whereArgs) {
		// The caller must close the returned cursor.
		return getReadableDatabase().query(table, null, where, whereArgs, null, null, null);
	}
}
