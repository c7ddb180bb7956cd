/*
 * Static helpers that read device identity and OS version strings from android.os.Build; each
 * getter returns one field as is, and getDevInfo joins many fields into one summary line.
 */
package com.torvero.ichat.utils;

import android.content.Context;
import android.os.Build;

public class PhoUtils {


	/**
	 * 获取手机的制造商
	 */
	public static String getManufacture(){
		return Build.MANUFACTURER;
	}
	
	/**
	 * 获取手机的品牌
	 */
	public static String getBrand() {
		return Build.BRAND;
	}
	
	/**
	 * 手机型号
	 */
	public static String getModel() {
		return Build.MODEL;
	}
	
	public static String getSdk() {
		//这个字段是这个手机的sdk版本号，如2.2oSdk版本为8
		return Build.VERSION.SDK;
	}
	
	/**
	 * 
	 * 这个字段是这个手机的android系统版本号，如2.2
	 */
	public static String getRelease() {
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * Builds one comma-separated string of "Key: value" pairs, starting with "Product:" and no
	 * leading separator, prints it to standard output and returns the same string so the caller
	 * can also log or send it.
	 */
	public static String getDevInfo(Context context) {
        String str = "";
        str += "Product: " + Build.PRODUCT;
        str += ", CPU_ABI: " + Build.CPU_ABI;
        str += ", TAGS: " + Build.TAGS;
        str += ", VERSION_CODES.BASE: " + 1;
        str += ", MODEL: " + Build.MODEL;
        str += ", SDK: " + Build.VERSION.SDK;
        str += ", VERSION.RELEASE: " + Build.VERSION.RELEASE;
        str += ", DEVICE: " + Build.DEVICE;
        str += ", DISPLAY: " + Build.DISPLAY;
        str += ", BRAND: " + Build.BRAND;
        str += ", BOARD: " + Build.BOARD;
        str += ", FINGERPRINT: " + Build.FINGERPRINT;
        str += ", ID: " + Build.ID;
        str += ", MANUFACTURER: " + Build.MANUFACTURER;
        str += ", USER: " + Build.USER;
        System.out.println(str);
        return str;
    }
}
