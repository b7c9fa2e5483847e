package com.dalvoro.frameworkxt.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 简介：系统意图工具类<br>
 * 功能：拨号、发短信、打开应用市场<br>
 * 
 */
public class UtilSystemIntent
{

	/**
	 * 打开拨号界面
	 * 
	 * @param context
	 *            上下文对象
	 * @param phone
	 *            电话号码
	 */
	public static void dialing(Context context, String phone)
	{
		start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	/**
	 * 在应用市场打开应用详情，没有应用市场时打开网页
	 * 
	 * @param context
	 *            上下文对象
	 * @param packageName
	 *            应用包名
	 */
	public static void openAPPDetailFromMarket(Context context, String packageName)
	{
		try
		{
			start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		}
		catch (ActivityNotFoundException e)
		{
			start(context, new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	/**
	 * 打开短信编辑界面
	 * 
	 * @param context
	 *            上下文对象
	 * @param phone
	 *            收信号码，可为null
	 * @param body
	 *            短信内容
	 */
	public void sendSMS(Context context, String phone, String body)
	{
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phone == null ? "" : phone)));
		intent.putExtra("sms_body", body);
		start(context, intent);
	}

	private static void start(Context context, Intent intent)
	{
		// Outside an activity a new task is needed.
		if (!(context instanceof Activity))
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

}
