/*
 * Reads package data through the stored context's package manager: this app's version name,
 * optionally prefixed, and whether another package is installed.
 */
package com.dalvoro.framework.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 简介：运行环境工具类<br>
 * 功能：读取当前版本名称，检查应用是否已安装<br>
 * 
 */
public class UtilEnvironment
{

	// 上下文对象
	Context context;

	public UtilEnvironment(Context context)
	{
		this.context = context;
	}

	/**
	 * 当前版本名称，无法读取时为 ""
	 */
	public String getCurrentVersionName()
	{
		try
		{
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// A missing package and a null version name both come back as an empty string, so
			// callers can concatenate without checks.
			return name == null ? "" : name;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}

	/**
	 * 带前缀的当前版本名称
	 * 
	 * @param prefix
	 *            前缀，如 "当前版本 v"
	 */
	public String getCurrentVersionName(String prefix)
	{
		return prefix + getCurrentVersionName();
	}

	/**
	 * 应用是否已安装
	 * 
	 * @param packageName
	 *            包名
	 */
	public boolean isAPPAvailable(String packageName)
	{
		try
		{
			// Only the lookup matters; a failure means not installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

}
