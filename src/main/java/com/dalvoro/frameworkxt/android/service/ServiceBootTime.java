/*
 * Abstract IntentService base whose worker thread takes a fixed default name, or the name the
 * caller passes.
 */
package com.dalvoro.frameworkxt.android.service;

import android.app.IntentService;

/**
 * 简介：这个类可以执行一个服务，在开机的时候<br>
 * 功能：用于执行开机时的任务<br>
 * 
 */
public abstract class ServiceBootTime extends IntentService
{
	public static final String DEFAULT_SERVICE_NAME = "com.dalvoro.framework.service.SERVICE_BOOT_TIME";

	public ServiceBootTime()
	{
		super(DEFAULT_SERVICE_NAME);
	}

	public ServiceBootTime(String name)
	{
		super(name);
	}

}
