/*
 * Sets a view's background color, doing nothing for a null view.
 */
package com.dalvoro.framework.util;

import android.view.View;

/**
 * 简介：视图工具类<br>
 * 功能：设置视图背景色<br>
 * 
 */
public class UtilView
{

	/**
	 * 设置背景色，视图为 null 时忽略
	 */
	public void setBackgroundColor(View view, int color)
	{
		if (view != null) view.setBackgroundColor(color);
	}

}
