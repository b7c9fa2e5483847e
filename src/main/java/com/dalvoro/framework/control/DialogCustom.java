package com.dalvoro.framework.control;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * 简介：自定义对话框<br>
 * 功能：按像素设置窗口的宽和高，记录是否可取消<br>
 * 
 */
public class DialogCustom extends Dialog
{

	// 窗口宽高，0 表示未设置
	int width;
	int height;

	// 是否可取消（DialogGeneratorFragment 据此设置自身）
	boolean cancelable = true;

	// 对话框ID
	int dialogId;

	/**
	 * 创建对话框
	 * 
	 * @param context
	 *            上下文对象
	 * @param themeResId
	 *            主题
	 */
	public DialogCustom(Context context, int themeResId)
	{
		super(context, themeResId);
	}

	/**
	 * 设置宽度
	 * 
	 * @param width
	 *            像素，或 WindowManager.LayoutParams 的 MATCH_PARENT/WRAP_CONTENT
	 */
	public void setWidth(int width)
	{
		this.width = width;
		applySize();
	}

	/**
	 * 设置高度
	 * 
	 * @param height
	 *            像素，或 WindowManager.LayoutParams 的 MATCH_PARENT/WRAP_CONTENT
	 */
	public void setHeight(int height)
	{
		this.height = height;
		applySize();
	}

	/**
	 * 设置宽和高
	 */
	public void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
		applySize();
	}

	/**
	 * 设置对话框ID，用作窗口根视图的ID
	 */
	public void setDialogId(int id)
	{
		this.dialogId = id;
		getWindow().getDecorView().setId(id);
	}

	@Override
	public void setCancelable(boolean flag)
	{
		super.setCancelable(flag);
		cancelable = flag;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// A floating window resets its layout to wrap_content when its decor is installed, so the
		// size given before setContentView is applied again when the dialog shows.
		applySize();
	}

	void applySize()
	{
		Window window = getWindow();
		if (window == null) return;
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setLayout(width != 0 ? width : lp.width, height != 0 ? height : lp.height);
	}

}
