/*
 * Singleton SQLiteOpenHelper for the chat database. The first time a connection is requested and
 * the database file does not exist yet, Android calls onCreate. onCreate then builds every table
 * from the ordered statements in Yst_InitAllTables through DbTablesCreate.
 */
package com.torvero.ichat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torvero.ichat.api.ChatConst;

/**
 * @Description: SQLiteOpenHelper的子类, <br>
 *               SQLiteOpenHelper可以管理数据库资源 , 封装数据库的创建和版本管理
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = ChatConst.mDbName;

	private static final int DATABASE_VERSION = 1; // 数据库版本

	/**
	 * 单例类
	 */
	private static DBHelper instance;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Builds one shared helper from the first context passed in; contexts given on later calls are
	 * ignored.
	 */
	public static DBHelper getHelper(Context context) {
		if (null == instance) {
			instance = new DBHelper(context);
		}
		return instance;
	}

	/**
	 * @Description: 创建所有新表
	 * @param db
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		DbTablesCreate dbnew = new DbTablesCreate();
		dbnew.createAllTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
