/*
 * Caches JSON strings and ints in a private SharedPreferences file. City lists are stored per
 * parent id under a key prefix and read back through Gson as a typed List of City objects.
 */
package com.ixnezo.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvero.qk_pin.entity.City;

import java.util.List;

/**
 * 本地缓存（SharedPreferences）：地区数据及整数设置
 */
public class LocalDao {

	private static final String PREF_NAME = "local_data";
	/**
	 * The key for a parent id is the prefix plus the number; for example, pid 3 is stored under
	 * city_3.
	 */
	private static final String KEY_CITY = "city_";

	private SharedPreferences pref;

	public LocalDao(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public void saveCityData(int pid, String json) {
		// commit writes synchronously on the calling thread before returning.
		pref.edit().putString(KEY_CITY + pid, json).commit();
	}

	/**
	 * 未缓存时返回null
	 */
	public String getCitysStr(int pid) {
		return pref.getString(KEY_CITY + pid, null);
	}

	public List<City> getCitys(int pid) {
		String json = getCitysStr(pid);
		if (json == null) {
			// Null means nothing is cached for this pid, which is different from a cached empty
			// list.
			return null;
		}
		return new Gson().fromJson(json, new TypeToken<List<City>>() {
		}.getType());
	}

	public void saveIntData(String key, int value) {
		pref.edit().putInt(key, value).commit();
	}
}
