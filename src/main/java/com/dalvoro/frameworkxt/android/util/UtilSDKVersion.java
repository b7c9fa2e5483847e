package com.dalvoro.frameworkxt.android.util;

import android.os.Build;

/**
 * 简介：系统版本工具类<br>
 * 功能：判断系统版本<br>
 * 
 */
public class UtilSDKVersion
{

	/**
	 * 是否Android 3.0（API 11）及以上
	 */
	public static boolean hasHoneycomb()
	{
		return Build.VERSION.SDK_INT >= 11;
	}

	/**
	 * 是否Android 4.4（API 19）及以上
	 */
	public static boolean hasKitKat()
	{
		return Build.VERSION.SDK_INT >= 19;
	}

}
