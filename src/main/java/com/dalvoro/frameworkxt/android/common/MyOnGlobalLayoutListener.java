package com.dalvoro.frameworkxt.android.common;

import android.view.ViewTreeObserver;

/**
 * 简介：全局布局监听器<br>
 * 功能：创建时携带初始化参数，在布局完成时取出使用<br>
 * 
 */
public abstract class MyOnGlobalLayoutListener<T> implements ViewTreeObserver.OnGlobalLayoutListener
{

	// 初始化参数
	private T[] initParams;

	/**
	 * 创建监听器
	 * 
	 * @param initParams
	 *            初始化参数
	 */
	@SafeVarargs
	public MyOnGlobalLayoutListener(T... initParams)
	{
		super();
		this.initParams = initParams;
	}

	/**
	 * 获取初始化参数
	 * 
	 * @param index
	 *            参数位置
	 * @return 参数
	 */
	public T getInitParams(int index)
	{
		return initParams[index];
	}

}
