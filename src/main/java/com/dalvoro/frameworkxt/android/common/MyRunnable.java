package com.dalvoro.frameworkxt.android.common;

/**
 * 简介：线程任务<br>
 * 功能：创建时携带初始化参数，在执行时取出使用<br>
 * 
 */
public abstract class MyRunnable<T> implements Runnable
{

	// 初始化参数
	private T[] initParams;

	/**
	 * 创建任务
	 * 
	 * @param initParams
	 *            初始化参数
	 */
	@SafeVarargs
	public MyRunnable(T... initParams)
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
