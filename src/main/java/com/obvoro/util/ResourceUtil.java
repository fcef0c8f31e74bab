/*
 * Looks up strings, colors and string arrays by resource id through the Resources taken once from
 * the Context given to the constructor.
 */
package com.obvoro.util;

import android.content.Context;
import android.content.res.Resources;

public class ResourceUtil {
	private Resources resources;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public ResourceUtil(Context context) {
		this.resources = context.getResources();
	}

	/**
	 * 获取字符串资源
	 */
	public String getString(int resid) {
		return this.resources.getString(resid);
	}

	/**
	 * 获取颜色
	 */
	public int getColor(int resid) {
		return this.resources.getColor(resid);
	}

	/**
	 * 获取数组字符串资源(如：多个Item)
	 * 
	 * @param resid
	 * @return
	 */
	public String[] getStrings(int resid) {
		return this.resources.getStringArray(resid);
	}
}
