package com.dalvoro.framework.util;

import android.content.Context;
import android.content.Intent;

import com.dalvoro.framework.service.BRToast;

/**
 * 简介：Toast 广播工具类<br>
 * 功能：发出 BRToast 接收的广播，在任意线程中显示 Toast<br>
 * 
 */
public class UtilToastBroadcast
{

	/**
	 * 后台Toast 显示
	 * 
	 * @param context
	 *            上下文对象
	 * @param content
	 *            内容
	 * @param duration
	 *            显示时间，只用第一个值，0 为短时间
	 */
	public static void sendPublicToast(Context context, String content, int... duration)
	{
		Intent intent = new Intent(BRToast.ACTION);
		intent.putExtra(BRToast.EXTRA_CONTENT, content);
		intent.putExtra(BRToast.EXTRA_SHOWTIME, duration.length > 0 ? duration[0] : 0);
		context.sendBroadcast(intent);
	}

}
