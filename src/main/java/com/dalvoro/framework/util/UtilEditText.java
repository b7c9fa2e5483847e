/*
 * Opens or closes the soft keyboard through the input method service taken from the given view's
 * context; both calls do nothing when that service is unavailable.
 */
package com.dalvoro.framework.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 简介：输入框工具类<br>
 * 功能：显示、隐藏软键盘<br>
 * 
 */
public class UtilEditText
{

	/**
	 * 显示软键盘
	 * 
	 * @param view
	 *            获得输入的视图
	 */
	public void showSoftKeyboard(View view)
	{
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param view
	 *            所在窗口的任一视图
	 */
	public void hideSoftKeyboard(View view)
	{
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding works by window token, so any view attached to the window serves.
		if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

}
