/*
 * Groups the button callbacks for three dialog kinds; the input variant also receives the dialog
 * itself and any values collected from it as varargs.
 */
package com.dalvoro.framework.control;

import android.view.View;

/**
 * 简介：对话框生成器<br>
 * 功能：定义提示、确认和输入对话框的按钮监听，返回 true 时对话框关闭<br>
 * 
 */
public interface DialogGenerator
{

	/**
	 * 提示对话框监听
	 */
	interface DialogListenerAlert
	{
		boolean onClickAlterPositive(View v);
	}

	/**
	 * 确认对话框监听
	 */
	interface DialogListenerConfirm
	{
		boolean onClickConfirmPositive(View v);

		boolean onClickConfirmNegative(View v);
	}

	/**
	 * 输入对话框监听
	 */
	interface DialogListenerInput
	{
		boolean onClickInputPositive(DialogCustom dialog, Object... params);

		boolean onClickInputNegative(DialogCustom dialog);
	}

}
