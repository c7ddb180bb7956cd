/*
 * Base class for data access objects tied to one table. Each subclass is built with a table name
 * and a comma-separated column list, which the helpers splice into SQL text for inserts, deletes,
 * existence checks and list queries run through the shared Yst_DbUtil instance. Subclasses put
 * their work in exec(), which loadData runs on a new background thread and reports through a
 * Handler to the caller's callback. It also reads and writes key/value rows in yst_sysParam, and
 * its string helpers treat null, blank and the literal text "null" as empty.
 */
package com.torvero.ichat.dao;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.db.DBHelper;
import com.torvero.ichat.db.DBManager;
import com.torvero.ichat.db.Yst_DbUtil;
import com.torvero.ichat.utils.Lg;
import com.torvero.ichat.utils.XmlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class Yst_BaseDao {

	protected Context context;
	public Yst_DbUtil db;
	protected String mTableName;
	protected String mFields;
	/**
	 * Set true while a loadData thread runs exec and cleared in its finally block; loadData
	 * refuses new calls while it is set.
	 */
	public boolean mIsBusy;

	public Yst_BaseDao(Context context, String tableName, String fields) {
		this.context = context;
		this.mTableName = tableName;
		this.mFields = fields;

		db = Yst_DbUtil.getInstance();
	}
	
	public interface IDaoCallback{
		/**
		 * success is false when exec threw, with error holding the exception text, or when the
		 * call was refused as busy, with error empty; on success error is empty.
		 */
		void exec(boolean success,Object error);
	}

	/**
	 * Work that loadData runs off the calling thread; any exception it throws reaches the callback
	 * as a failure.
	 */
	public abstract void exec() throws Exception;

	public void loadData(final IDaoCallback callback) {
		debug("___loadData from remote>>>>>" + getClass().getSimpleName());
		
		if(mIsBusy){
			error("正在查询中,提交太过频繁!");
			if(callback != null){
				callback.exec(false,"");
			}
			return;
		}
		
		// A Handler built without a Looper binds to the calling thread's Looper, so the callback
		// runs on the thread that called loadData, and that thread must have a Looper.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(callback != null){
					// what is 0 after exec returns and 1 after it throws, with the exception text
					// in obj.
					if(msg.what > 0 ){ //failue
						callback.exec(false,msg.obj);
					}else{
						callback.exec(true,"");
					}
				}
			}
		};
				
		new Thread() {
			public void run() {
				try {
					mIsBusy = true;
					exec();
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					error(e);
					handler.sendMessage(handler.obtainMessage(1, e.toString()));
				}finally{
					mIsBusy = false;
				}
			};
		}.start();

	}

	protected void execSQL(String sql) throws Exception {
		db.execSQL(sql);
	}

	
	protected void execSQL(String sql, Object[] objs) throws Exception {
		db.execSQL(sql,objs);
	}

	public synchronized String getValue(String sql) {
		// The DBManager is initialised from the helper before each read, and synchronized keeps
		// calls on this instance in sequence; a null result becomes an empty string.
		DBManager.initializeInstance(DBHelper.getHelper(context));
		Object tmp = db.getValue(sql);
		return tmp != null?tmp.toString() : "";
	}

	public void delete() {
		if(mTableName != null){
			// With no WHERE clause, every row of the table is removed.
			String sql = "Delete from " + mTableName;
			try {
				execSQL(sql);
			} catch (Exception e) {
				error(e);
			}
		}
	}
	
	public void deleteSqlWhere(String sqlWhere) {
		if(mTableName != null){
			if(isEmpty(sqlWhere)){
				delete();
			}else{
				String con = sqlWhere;
				// A clause that already starts with and is appended as is; otherwise and is added
				// so it follows the 1=1 base, e.g. "sendOK=1" gives "Where 1=1  and sendOK=1".
				if(!sqlWhere.toLowerCase().trim().startsWith("and")){
					con = " and " + sqlWhere;
				}
				String sql = "Delete from " + mTableName + " Where 1=1 " + con;
				try {
					execSQL(sql);
				} catch (Exception e) {
					error(e);
				}
			}
		}
	}
	
	public boolean insert(Object[] objs) {
		if(mTableName == null) return false;
		// getFieldParam supplies one ? per column in mFields, so objs must hold the values in that
		// column order; for "a,b,c,d" the SQL ends with values(?,?,?,?).
		String sql = "Insert Into " + mTableName + "(" + mFields
				+ ") values(" + getFieldParam(mFields) + ")";
		
		return insert(sql,objs);
	}
	
	
	public boolean insert(String sql, Object[] objs) {
		// Returns false instead of throwing when the statement fails, after logging the SQL and
		// each bound value.
		boolean res = true;
		try {
			db.execSQL(sql,objs);
		} catch (Exception e) {
			res = false;
			error("____error:" + sql );
			printLn(objs);
			error(e);
		}
		return res;
	}
	
	private void printLn(Object[] objs) {
		for (Object object : objs) {
			debug(object + ", ");
		}
	}

	public void insertFieldValue(String vFields, Object[] objects) {
		
		// Like insert, but with a caller-given column list; a failure is only logged and nothing
		// is returned.
		String	sql = "Insert Into " + mTableName + "(" + vFields + ") values(" + getFieldParam(vFields) + ")";
		try {
			db.execSQL(sql,objects);
		} catch (Exception e) {
			error("____error:" + sql );
			error(e);
		}
	}

	protected boolean existsWhere(String sqlWhere,String[] params) {
		String sql = "Select * from " + mTableName + " where 1=1";
		
		// Uses the same and-prefix rule as deleteSqlWhere, with params filling the ? marks in
		// sqlWhere; the result is true when the first value read back is non-null and non-empty.
		if(sqlWhere.trim().toLowerCase().startsWith("and")){
			sql += " " + sqlWhere;
		}else{
			sql += " and " + sqlWhere;
		}
		
		Object tmp = db.getValue(sql,params);		
		return tmp != null && tmp.toString().length() > 0;
	}
	
	/**
	 * 获取所有列表数据
	 * Map<String,String>
	 * */
	public ArrayList<HashMap<String,String>> findList() {
		String sql = "Select * from " + mTableName;
		return db.findBySql(sql);
	}

	public ArrayList<HashMap<String,String>> findList(String sql) {
		return db.findBySql(sql);
	}
	
	public ArrayList<HashMap<String,String>> findListSqlWhere(String sqlWhere) {
		
		if(isEmpty(sqlWhere)){
			return findList();
		}else{
			// A clause starting with and gets 1=1 in front so it is valid after Where; a blank
			// clause returns every row.
			if(sqlWhere.trim().toLowerCase().startsWith("and")){
				sqlWhere = " 1=1 " + sqlWhere;
			}
			
			String sql = "Select * from " + mTableName + " Where " + sqlWhere;
			return db.findBySql(sql);
		}
	}
	
	protected String getJsonValue(JSONObject json, String key) {
		// The key is tried as written, then in upper case when that gives nothing. If the key text
		// appears elsewhere in the JSON, an error is logged. The literal value null becomes an
		// empty string in both branches.
		String res = json.optString(key);
		if(isEmpty(res)){
			if(json.has(key.toUpperCase())){
				res = json.optString(key.toUpperCase());
				
			}else if(json.toString().toUpperCase().indexOf(key.toUpperCase()) > -1 ){
				error(json.toString() + " >>>getJsonValue/设计错误,没找到:" + key);
			}
			
			if("null".equals(res)){
				res = "";
			}
		}else{
			if("null".equals(res)){
				res = "";
			}
		}
		return res;
	}
	
	protected String getParamFromDB(String key,String default_value) {
		String sql = "Select value From yst_sysParam Where key=?";

		try {
			Object tmp = db.getValue(sql, new String[] { key });
			// When no row exists, the default is stored so that later reads find it. Errors are
			// logged, and the default or the stored value is returned.
			if(tmp != null){
				default_value = tmp.toString();
			}else{
				saveParamToDB(key, default_value);
			}
			
		} catch (Exception e) {
			error("错误:" + e.getMessage());
		}
		
		return default_value;
	}
	protected void saveParamToDB(String key,String value) {
		String sql = "Select 1 From yst_sysParam Where key=?";
		
		try {
			// Insert or Update is chosen by checking for an existing row first; both statements
			// bind value then key, so one array fits either.
			boolean b = db.getValue(sql, new String[] { key }) != null;
			if(!b){
				sql = "Insert Into yst_sysParam(value,key) values(?,?)";
			}else{
				sql = "Update yst_sysParam set value=? Where key=?";
			}
			
			Object[] objs = new Object[] { value, key };
			db.execSQL(sql, objs);
			debug( " value=" + value + ",key=" + key);
		} catch (Exception e) {
			error("错误:" + e.getMessage());
		}
	}
		
	protected String optString(Map<String, String> maps,String name) {
		String value = "";
		
		if(name == null){
			return "";
		}
		
		if(maps == null || maps.size() == 0){
			return "";
		}
		
		boolean flag = false;
		// The first key matching name without regard to case wins, and its value is concatenated
		// to text, so a null value becomes "null"; a missing key gives an empty string and a
		// logged error.
		for (Map.Entry<String, String> entry : maps.entrySet()) {
			if(entry.getKey() == null) continue;
			String key = entry.getKey().toString();
			
			if(name.equalsIgnoreCase(key)){
				flag = true;
				value += entry.getValue();
				Lg.debug("    " + key + "=" + value);
				break;
			}
		}

		if(!flag) error("__no find key=" + name);
		return value;
	}
	
	
	public String getString(Cursor cursor, int columnIndex) {
		return db.getString(cursor, columnIndex);
	}
	
	public String getString(Cursor cursor, String columnName) {
		return db.getString(cursor, columnName);
	}

	protected String getFieldParam(String mFields) {
		if(!isEmpty(mFields)){
			// Splitting on commas gives one ? per field, and substring(1) drops the leading comma,
			// so "a,b" gives "?,?".
			String[] params = mFields.split(","); 
			StringBuilder sb = new StringBuilder();
			for (String string : params) {
				sb.append(",?");
			}
			return sb.substring(1);
		}else{
			error("mFields is null");
			return "";
		}
	}

	public boolean existsWhere(String sqlwhere) {
		if(sqlwhere == null) return false;
		
		// A null clause returns false. With limit 1, a non-empty value from getValue means at
		// least one row matched.
		if(!sqlwhere.toLowerCase().trim().startsWith("and")){
			sqlwhere = " and " + sqlwhere;
		}
		
		String sql = "Select 1 from " + mTableName + " where 1=1 " + sqlwhere + " limit 1";
		return isNotEmpty(getValue(sql));
	}
	
	protected String getUserNo(){
			
		// The user number is cached in the static ChatConst.sta_userNo. When it is empty it is
		// loaded from the XML value my_head_no, and an error is logged if it is still empty; the
		// possibly empty value is returned either way.
		if(isEmpty(ChatConst.sta_userNo)){
			//参数初始化
			if(context != null){
				ChatConst.sta_userNo = XmlUtils.getFromXml(context, "my_head_no", "");
			}
			
			if(isEmpty(ChatConst.sta_userNo)){
				error("登录用户还没始化好! ");
			}
		}
				
		return ChatConst.sta_userNo;
	}
	
	protected String encode(String value) {
		// Empty input and an encoding failure both give an empty string; otherwise the value is
		// URL-encoded as UTF-8, e.g. "a b" becomes "a+b".
		if(isEmpty(value)){
			return "";
		}else{
			try {
				return URLEncoder.encode(value,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				error(e);
			}
		}
		return "";
	}

		
	protected int strToInt(String str) {
		// Returns 0 for empty or unparseable input; "12x" logs the parse error and gives 0.
		int res = 0;
		if(!isEmpty(str)){
			try{
				res = Integer.valueOf(str);
			}catch (Exception e) {
				Lg.error(e);
			}
		}
		return res;
	}

	protected boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	protected boolean isEmpty(String value) {
		// Null, whitespace-only text and the exact text "null" count as empty, while "NULL" does
		// not.
		return value == null || value.trim().length() == 0 || "null".equals(value);
	}

	protected String getMsg(int id) {
		return context.getResources().getString(id);
	}
	protected void debug(String msg) {
		Lg.debug(  msg);
	}

	protected void info(String msg) {
		Lg.info(  msg);
	}

	protected void error(String msg) {
		Lg.error( "BaseDao>>>"+msg);
	}

	public void error(Exception e) {
		Lg.error( e);
	}
}
