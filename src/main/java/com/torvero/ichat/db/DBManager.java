/*
 * Gives shared, reference-counted access to one writable SQLiteDatabase. initializeInstance must
 * run once with a helper before getInstance can be used. After that, each openDatabase call is
 * paired with a closeDatabase call. The first open obtains the connection and the matching last
 * close releases it, with both steps taken under the "db" key of a shared keyed lock.
 */
package com.torvero.ichat.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torvero.ichat.utils.KeyedLock;
import com.torvero.ichat.utils.Lg;

import java.util.concurrent.atomic.AtomicInteger;

public class DBManager {
	private static DBManager instance;
	
	private static SQLiteOpenHelper mDatabaseHelper;
	  private SQLiteDatabase mDatabase;

	  private static final KeyedLock<String> mLock = new KeyedLock<String>();

	  /**
	   * Counts openDatabase calls not yet matched by closeDatabase; 0 means no connection is held.
	   */
	  private AtomicInteger mOpenCounter = new AtomicInteger();

	  public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
	    if (DBManager.instance == null) {
		  mLock.lock("db");
		  try{
			DBManager.instance = new DBManager();
			DBManager.mDatabaseHelper = helper;
			// Opening and closing once makes the helper create the database, which runs onCreate
			// on a new file. Only then does createNewSql apply the pending statements, and it goes
			// through this same instance.
			DBManager.getInstance().openDatabase();
			DBManager.getInstance().closeDatabase();
			DbTablesCreate dbnew = new DbTablesCreate();
			dbnew.createNewSql();
		  }catch(Exception ex){
			  Lg.error("initializeInstance(SQLiteOpenHelper..." + ex);
		  }finally{
			  mLock.unlock("db");
		  }
		}
	  }
	  
	  public static synchronized DBManager getInstance() {
		  if (DBManager.instance == null) {
			  throw new IllegalStateException(DBManager.class.getSimpleName() +
					  " is not initialized, call initializeInstance(..) method first.");
		  }
		  return DBManager.instance;
	  }

	  public synchronized SQLiteDatabase openDatabase() {
	    // Only the step from 0 to 1 opens the connection. For example, three nested opens return
	    // the same handle, and three closes are needed before it is closed.
	    if (mOpenCounter.incrementAndGet() == 1) {
	      // Opening new database
	    	mLock.lock("db");
	    	try{
	    		DBManager.this.mDatabase = mDatabaseHelper.getWritableDatabase();
	    	}finally{
	    		mLock.unlock("db");
	    	}
	    }
	    return DBManager.this.mDatabase;
	  }

	  public synchronized void closeDatabase() {
	    if (mOpenCounter.decrementAndGet() == 0) {
	      // Closing database
	    	mLock.lock("db");
	    	try{
	    		DBManager.this.mDatabase.close();
	    	}finally{
	    		mLock.unlock("db");
	    	} 
	    }
	  }

}
