/*
 * Application entry point that keeps a static reference to itself so getContext can hand out the
 * application context anywhere, and at startup initialises the shared library and the default
 * image loader and turns on develop mode.
 */
package com.torvero.qk_pin.activity;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rennevan.applib.MainApp;
import com.rennevan.applib.config.Config;

public class App extends Application {
	private static App application;

	@Override
	public void onCreate() {
		super.onCreate();
		application=this;
		MainApp.init(this);
		// 初始化图片加载器
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(getApplicationContext()));

		Config.ISDEVELOP = true;// 测试模式

	}

	public static void exit() {
		MainApp.destroy();
		MainApp.exit();
	}
	public static Context getContext(){
		
		return application;
	}
}
