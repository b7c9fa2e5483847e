/*
 * Base class that only keeps a context for subclasses formatting application strings.
 */
package com.dalvoro.framework.util;

import android.content.Context;

/**
 * 简介：字符串工具类<br>
 * 功能：应用的字符串格式化工具的基类<br>
 * 
 */
public class UtilString
{

	// 上下文对象
	protected Context context;

	public UtilString(Context context)
	{
		this.context = context;
	}

}
