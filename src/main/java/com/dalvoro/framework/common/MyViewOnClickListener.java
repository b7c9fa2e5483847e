package com.dalvoro.framework.common;

import android.view.View;

/**
 * 简介：带初始化参数的点击监听器<br>
 * 功能：创建时保存参数，点击时通过索引取回<br>
 * 
 */
public abstract class MyViewOnClickListener<T> implements View.OnClickListener
{

	// 初始化参数
	private final T[] params;

	/**
	 * 创建监听器
	 * 
	 * @param params
	 *            初始化参数
	 */
	@SafeVarargs
	public MyViewOnClickListener(T... params)
	{
		this.params = params;
	}

	/**
	 * 取得初始化参数
	 * 
	 * @param index
	 *            索引，越界时抛出 ArrayIndexOutOfBoundsException
	 */
	public T getInitParams(int index)
	{
		return params[index];
	}

}
