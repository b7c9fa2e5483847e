/*
 * Packs toast text and a duration into an intent under a fixed action and fixed extra keys, then
 * broadcasts it to whatever receiver listens for that action. The two overloads differ only in
 * taking raw text or a string resource id.
 */
package com.dalvoro.frameworkxt.android.util;

import android.content.Context;
import android.content.Intent;

/**
 * 简介：广播接收器-Toast输出<br>
 * 功能：可以在后台启动一个Toast，在当前的UI界面显示内容<br>
 * 
 */
public class UtilBroadcastReceiverToast
{

	/**
	 * 后台Toast 显示
	 * 
	 * @param context
	 *            上下文对象
	 * @param content
	 *            内容
	 * @param duration
	 *            显示时间
	 */
	public static void sendPublicToast(Context context, String content, int... duration)
	{
		Intent intent = new Intent("com.dalvoro.frameworkxt.android.receiver.BroadcastReceiverToast");
		intent.putExtra("com.dalvoro.frameworkxt.android.receiver.content", content);
		// With no duration argument the extra is 0; if several values are passed, only the first
		// is used.
		intent.putExtra("com.dalvoro.frameworkxt.android.receiver.showtime", duration.length > 0 ? duration[0] : 0);
		context.sendBroadcast(intent);
	}

	/**
	 * 后台Toast 显示
	 * 
	 * @param context
	 *            上下文对象
	 * @param resid
	 *            ID
	 * @param duration
	 *            显示时间
	 */
	public static void sendPublicToast(Context context, int resid, int... duration)
	{
		Intent intent = new Intent("com.dalvoro.frameworkxt.android.receiver.BroadcastReceiverToast");
		// The resource id is resolved to text before sending, so the broadcast carries the same
		// string extra as the text overload.
		intent.putExtra("com.dalvoro.frameworkxt.android.receiver.content", context.getString(resid));
		intent.putExtra("com.dalvoro.frameworkxt.android.receiver.showtime", duration.length > 0 ? duration[0] : 0);
		context.sendBroadcast(intent);
	}

}
