/*
 * Looks up resource ids by name and type in the app's own package through Resources.getIdentifier,
 * which yields 0 for a name it does not find.
 */
package com.torvero.ichat.utils;

import android.content.Context;

/**
 * 按名称查找应用R中的资源
 */
public class ResUtils {

	/** 先按 id 找,没有时按 drawable、layout 找(表情图片与表情页布局也经它查) */
	public static int getId(Context context, String name) {
		// A name found nowhere among id, drawable and layout ends as 0; an id match wins over a
		// drawable or layout of the same name.
		int id = getRes(context, "id", name);
		if (id == 0)
			id = getRes(context, "drawable", name);
		return id != 0 ? id : getRes(context, "layout", name);
	}

	public static int getDrawableId(Context context, String name) {
		return getRes(context, "drawable", name);
	}

	public static int getLayoutId(Context context, String name) {
		return getRes(context, "layout", name);
	}

	public static int getAnimId(Context context, String name) {
		return getRes(context, "anim", name);
	}

	public static int getColorId(Context context, String name) {
		return getRes(context, "color", name);
	}

	/** 应用的 R$type 类,name 为要从中取的字段名 */
	public static Class<?> getClassByName(Context context, String type, String name) throws ClassNotFoundException {
		// Builds the nested class name, so type "drawable" loads the package's R$drawable.
		return Class.forName(context.getPackageName() + ".R$" + type);
	}

	private static int getRes(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
