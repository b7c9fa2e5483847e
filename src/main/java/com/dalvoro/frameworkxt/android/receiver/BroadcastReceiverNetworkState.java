/*
 * Abstract receiver that subscribes itself to connectivity-change broadcasts through the context
 * given at construction. A flag keeps register and unregister calls paired, so repeated calls do
 * nothing.
 */
package com.dalvoro.frameworkxt.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * 简介：网络状态监听器，监听网络环境<br>
 * 功能：检测网络管理器<br>
 * 
 */
public abstract class BroadcastReceiverNetworkState extends BroadcastReceiver
{

	// 注册状态（是否注册）
	boolean isRegisted;

	// 上下文对象
	Context context;

	// 初始化参数
	Object[] initParameters;

	/**
	 * 创建对象
	 * 
	 * @param context
	 *            上下文对象
	 * @param initParameters
	 *            初始化参数
	 */
	public BroadcastReceiverNetworkState(Context context, Object... initParameters)
	{
		super();
		this.context = context;
		this.initParameters = initParameters;
	}

	/**
	 * 注册监听
	 */
	public void registerReceiver()
	{
		// Skipping a second registration keeps the context from holding this receiver twice.
		if (isRegisted) return;

		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(this, intentFilter);
		isRegisted = true;
	}

	/**
	 * 卸载监听
	 */
	public void unregisterReceiver()
	{
		if (isRegisted)
		{
			context.unregisterReceiver(this);
			// Clearing the flag lets a later registerReceiver call register again.
			isRegisted = false;
		}
	}

}
