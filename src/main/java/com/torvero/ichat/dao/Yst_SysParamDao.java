/*
 * A lazily created single instance with no table, used to read and write yst_sysParam values
 * through the base class helpers, which it makes public. The Context from the first call is kept
 * for the life of the instance.
 */
package com.torvero.ichat.dao;

import android.content.Context;

public class Yst_SysParamDao extends Yst_BaseDao {
	private static Yst_SysParamDao instance;

	private Yst_SysParamDao(Context context){
		super(context, null, null);
	}
	
	public static Yst_SysParamDao getInstance(Context context) {
		if (instance == null) {
			synchronized (Yst_SysParamDao.class) {
				if (instance == null) {
					instance = new Yst_SysParamDao(context);
				}
			}
		}
		return instance;
	}

	@Override
	public void exec() throws Exception {
	}

	@Override
	public void saveParamToDB(String key, String value) {
		super.saveParamToDB(key, value);
	}

	@Override
	public String getParamFromDB(String key, String default_value) {
		return super.getParamFromDB(key, default_value);
	}
}
