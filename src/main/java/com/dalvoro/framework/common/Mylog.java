/*
 * Sends every message to Android's log under one fixed tag: plain info at info level, throwables
 * at error level with their stack trace, and object dumps as one info line per instance field.
 */
package com.dalvoro.framework.common;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 简介：日志输出<br>
 * 功能：以固定标签输出信息、异常堆栈和对象的字段值<br>
 * 
 */
public class Mylog
{

	// 日志标签
	static final String TAG = "dalvoro";

	/**
	 * 输出信息
	 * 
	 * @param msg
	 *            内容
	 */
	public static void info(String msg)
	{
		Log.i(TAG, String.valueOf(msg));
	}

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

	/**
	 * 输出对象所有字段（含父类）的名称和值
	 * 
	 * @param obj
	 *            对象
	 */
	public static void infoClassField(Object obj)
	{
		if (obj == null)
		{
			info("null");
			return;
		}
		// Walks from the runtime class up to, but not including, Object, so fields declared in
		// superclasses are printed under their own class name.
		for (Class<?> cls = obj.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass())
		{
			for (Field field : cls.getDeclaredFields())
			{
				// Static fields are skipped; a field that refuses access is logged as unreadable
				// instead of ending the dump.
				if (Modifier.isStatic(field.getModifiers())) continue;
				try
				{
					field.setAccessible(true);
					info(cls.getSimpleName() + "." + field.getName() + "=" + field.get(obj));
				}
				catch (Exception e)
				{
					info(cls.getSimpleName() + "." + field.getName() + " unreadable: " + e);
				}
			}
		}
	}

}
