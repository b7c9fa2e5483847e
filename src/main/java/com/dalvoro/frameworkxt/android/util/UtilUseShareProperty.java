package com.dalvoro.frameworkxt.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 简介：共享属性工具类<br>
 * 功能：读写应用的SharedPreferences，设置方法先传值后传键<br>
 * 
 */
public class UtilUseShareProperty
{

	// 是否已同意服务协议
	private static final String PRIVATE_SERVICE = "com.dalvoro.frameworkxt.PRIVATE_SERVICE";

	// 是否已初始化应用
	private static final String INIT_APPLICATION = "com.dalvoro.frameworkxt.INIT_APPLICATION";

	// 共享属性
	private SharedPreferences mSharedPreferences;

	/**
	 * 创建共享属性工具
	 * 
	 * @param context
	 *            上下文对象
	 */
	public UtilUseShareProperty(Context context)
	{
		super();
		this.mSharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	/**
	 * 保存字符串，值为null时删除该键
	 * 
	 * @param value
	 *            值
	 * @param key
	 *            键
	 */
	public void setStringValue(String value, String key)
	{
		if (value == null)
		{
			mSharedPreferences.edit().remove(key).apply();
		}
		else
		{
			mSharedPreferences.edit().putString(key, value).apply();
		}
	}

	/**
	 * 读取字符串
	 * 
	 * @param key
	 *            键
	 * @return 值，没有时为null
	 */
	public String getStringValue(String key)
	{
		return mSharedPreferences.getString(key, null);
	}

	/**
	 * 保存布尔值
	 * 
	 * @param value
	 *            值
	 * @param key
	 *            键
	 */
	public void setBooleanValue(boolean value, String key)
	{
		mSharedPreferences.edit().putBoolean(key, value).apply();
	}

	/**
	 * 读取布尔值
	 * 
	 * @param key
	 *            键
	 * @return 值，没有时为false
	 */
	public boolean getBooleanValue(String key)
	{
		return mSharedPreferences.getBoolean(key, false);
	}

	/**
	 * 读取布尔值
	 * 
	 * @param defaultValue
	 *            没有时的值
	 * @param key
	 *            键
	 * @return 值
	 */
	public boolean getBooleanValue(boolean defaultValue, String key)
	{
		return mSharedPreferences.getBoolean(key, defaultValue);
	}

	/**
	 * 是否还需要显示服务协议
	 * 
	 * @return 未同意服务协议时为true
	 */
	public boolean isPrivateService()
	{
		return !mSharedPreferences.getBoolean(PRIVATE_SERVICE, false);
	}

	/**
	 * 记录已同意服务协议
	 */
	public void setPrivateService()
	{
		setBooleanValue(true, PRIVATE_SERVICE);
	}

	/**
	 * 是否第一次初始化应用，调用后记录为已初始化
	 * 
	 * @return 第一次调用时为true
	 */
	public boolean isInitApplication()
	{
		boolean first = !mSharedPreferences.getBoolean(INIT_APPLICATION, false);
		if (first)
		{
			setBooleanValue(true, INIT_APPLICATION);
		}
		return first;
	}

}
