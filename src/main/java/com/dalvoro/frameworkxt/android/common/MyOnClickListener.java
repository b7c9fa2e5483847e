package com.dalvoro.frameworkxt.android.common;

import android.view.View;

/**
 * 简介：点击监听器<br>
 * 功能：创建时携带初始化参数，在点击时取出使用<br>
 * 
 */
public abstract class MyOnClickListener<T> implements View.OnClickListener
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
	public MyOnClickListener(T... initParams)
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
		// An index past the values given to the constructor throws ArrayIndexOutOfBoundsException.
		return initParams[index];
	}

}
