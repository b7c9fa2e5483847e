package com.dalvoro.frameworkxt.android.common;

import android.util.Log;

/**
 * 简介：日志工具类<br>
 * 功能：输出异常堆栈<br>
 * 
 */
public class Mylog
{

	// 日志标签
	private static final String TAG = "frameworkxt";

	/**
	 * 输出异常堆栈
	 * 
	 * @param e
	 *            异常
	 */
	public static void printStackTrace(Throwable e)
	{
		Log.e(TAG, String.valueOf(e), e);
	}

}
