/*
 * TextWatcher base that keeps the values passed at construction for lookup by index. It gives
 * empty bodies to all three callbacks, so subclasses override only those they need.
 */
package com.dalvoro.frameworkxt.android.common;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 简介：文本变化监听器<br>
 * 功能：创建时携带初始化参数，子类只需重写关心的回调<br>
 * 
 */
public abstract class MyTextWatcher<T> implements TextWatcher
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
	public MyTextWatcher(T... initParams)
	{
		super();
		// The varargs array reference is stored as passed, so a caller passing its own array
		// shares it with this watcher.
		this.initParams = initParams;
	}

	/**
	 * 获取初始化参数
	 * 
	 * @param index
	 *            参数位置
	 * @return 参数
	 */
	public T getInitParam(int index)
	{
		// An index outside the values given to the constructor throws
		// ArrayIndexOutOfBoundsException.
		return initParams[index];
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
	}

}
