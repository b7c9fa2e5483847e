/*
 * Wraps a context to read the app's own version name from the package manager. It also exposes the
 * shared external storage root as a static helper that needs no instance.
 */
package com.dalvoro.frameworkxt.android.util;

import java.io.File;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

/**
 * 简介：运行环境工具类<br>
 * 功能：应用版本和外部存储目录<br>
 * 
 */
public class UtilEnvironment
{

	// 上下文对象
	private Context mContext;

	/**
	 * 创建运行环境工具
	 * 
	 * @param context
	 *            上下文对象
	 */
	public UtilEnvironment(Context context)
	{
		super();
		this.mContext = context;
	}

	/**
	 * 获取当前应用的版本名
	 * 
	 * @return 版本名，取不到时为null
	 */
	public String getCurrentVersionName()
	{
		try
		{
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// A package lookup failure is reported as null rather than thrown, so callers must
			// check for null.
			return null;
		}
	}

	/**
	 * 获取外部存储目录
	 * 
	 * @return 目录
	 */
	public static File getExternalStorageDirectory()
	{
		return Environment.getExternalStorageDirectory();
	}

}
