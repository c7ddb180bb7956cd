/*
 * Static registry set up by init with the Application, after which the context, package name, a
 * settings preference file and screen size are read from it. It also keeps a list of registered
 * activities so the last one or all of them can be finished, and destroy frees the image memory
 * cache.
 */
package com.rennevan.applib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.rennevan.applib.cache.UserFileCache;
import com.rennevan.applib.config.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用全局登记：上下文、Activity栈、偏好设置、屏幕信息
 */
public class MainApp {

	private static Application mApp;
	private static SharedPreferences mPref;
	private static final List<Activity> mActivities = new ArrayList<Activity>();

	/**
	 * Must run before the context, preference and screen methods, which dereference mApp or mPref
	 * and would throw NullPointerException otherwise.
	 */
	public static void init(Application app) {
		mApp = app;
		mPref = app.getSharedPreferences(Constants.KEY_SYS_SETTING_NAME, Context.MODE_PRIVATE);
	}

	public static Context getContext() {
		return mApp;
	}

	public static String getPagename() {
		return mApp.getPackageName();
	}

	public static String getPref(String key, String defValue) {
		return mPref.getString(key, defValue);
	}

	public static void savePref(String key, String value) {
		mPref.edit().putString(key, value).commit();
	}

	public static Screen getScreen() {
		// Builds a new snapshot on each call, so the sizes reflect the display metrics at call
		// time, including after rotation.
		return new Screen(mApp.getResources().getDisplayMetrics());
	}

	public static void addActivity(Activity activity) {
		// Skips duplicates, so an activity registered twice is finished once and removed by a
		// single call.
		if (!mActivities.contains(activity)) {
			mActivities.add(activity);
		}
	}

	public static void removeActivity(Activity activity) {
		mActivities.remove(activity);
	}

	/**
	 * 结束当前Activity（最后加入栈的）
	 */
	public static void finishActivity() {
		if (!mActivities.isEmpty()) {
			mActivities.remove(mActivities.size() - 1).finish();
		}
	}

	/**
	 * 结束所有Activity
	 */
	public static void exit() {
		// Copies and clears first, so finish() paths that call removeActivity don't change the
		// list while it is being iterated.
		List<Activity> list = new ArrayList<Activity>(mActivities);
		mActivities.clear();
		for (Activity activity : list) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 释放内存缓存
	 */
	public static void destroy() {
		releaseUserFileCache();
	}

	public static void releaseUserFileCache() {
		UserFileCache.getInstance().releaseCache();
	}

	public static class Screen {
		private int widthPixels;
		private int heightPixels;

		Screen(DisplayMetrics dm) {
			widthPixels = dm.widthPixels;
			heightPixels = dm.heightPixels;
		}

		public int getWidthPixels() {
			return widthPixels;
		}

		public int getHeightPixels() {
			return heightPixels;
		}
	}
}
