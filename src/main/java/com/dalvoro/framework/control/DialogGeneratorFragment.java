package com.dalvoro.framework.control;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 简介：对话框碎片<br>
 * 功能：以 DialogFragment 的方式显示一个已创建好的对话框<br>
 * 
 */
public class DialogGeneratorFragment extends DialogFragment
{

	// 要显示的对话框
	Dialog dialog;

	/**
	 * 创建对话框碎片
	 * 
	 * @param dialog
	 *            要显示的对话框
	 */
	public static DialogGeneratorFragment newInstance(Dialog dialog)
	{
		DialogGeneratorFragment fragment = new DialogGeneratorFragment();
		fragment.dialog = dialog;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// After a recreation the prebuilt dialog is gone, so the restored fragment removes itself.
		if (dialog == null)
		{
			setShowsDialog(false);
			dismissAllowingStateLoss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// DialogFragment applies its own cancelable flag to the dialog, so it takes the dialog's.
		if (dialog instanceof DialogCustom)
		{
			setCancelable(((DialogCustom) dialog).cancelable);
		}
		return dialog;
	}

}
