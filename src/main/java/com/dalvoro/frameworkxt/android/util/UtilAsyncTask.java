/*
 * Starts an AsyncTask on the shared thread pool from API 11 onward, and falls back to plain
 * execute on older platforms.
 */
package com.dalvoro.frameworkxt.android.util;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

/**
 * 简介：异步任务工具类<br>
 * 功能：在各版本平台执行任务队列<br>
 * 
 */
public class UtilAsyncTask
{

	/**
	 * 执行异步任务
	 * 
	 * @param task
	 *            异步任务
	 * @param params
	 *            执行参数
	 */
	@TargetApi(11)
	public static <Params, Progress, Result> void executeAsyncTask(AsyncTask<Params, Progress, Result> task, Params... params)
	{
		// executeOnExecutor exists only from API 11; @TargetApi lets the call compile behind this
		// check.
		if (Build.VERSION.SDK_INT >= 11)
		{
			// 并行执行
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
		else
		{
			task.execute(params);
		}
	}

}
