/*
 * Receives the toast broadcast, reads its text and duration extras, and shows a Toast with the
 * receiving context, so any code that can send this broadcast can raise a toast.
 */
package com.dalvoro.framework.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * 简介：广播接收器-Toast输出<br>
 * 功能：接收后台发出的 Toast 广播，在当前界面显示内容<br>
 * 
 */
public class BRToast extends BroadcastReceiver
{

	// 广播动作
	public static final String ACTION = "com.dalvoro.framework.service.BRToast";

	// 内容
	public static final String EXTRA_CONTENT = "com.dalvoro.framework.service.content";

	// 显示时间，0 为短时间
	public static final String EXTRA_SHOWTIME = "com.dalvoro.framework.service.showtime";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String content = intent.getStringExtra(EXTRA_CONTENT);
		// 空内容不显示
		if (content == null || content.length() == 0) return;

		// A missing duration reads as 0; any nonzero value, such as 1 or -1, selects the long
		// duration.
		int showtime = intent.getIntExtra(EXTRA_SHOWTIME, 0);
		Toast.makeText(context, content, showtime == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}

}
