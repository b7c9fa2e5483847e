/*
 * Constant values for the Connection and User-Agent request headers, grouped in nested classes
 * named after each header, as in HttpProperty.UserAgent.ANDROID.
 */
package com.dalvoro.frameworkxt.net;

/**
 * 简介：HTTP请求头常量<br>
 * 功能：常用请求头的取值<br>
 * 
 */
public class HttpProperty
{

	/**
	 * Connection 请求头
	 */
	public static final class Connection
	{
		public static final String KEEP_ALIVE = "Keep-Alive";
	}

	/**
	 * User-Agent 请求头
	 */
	public static final class UserAgent
	{
		/**
		 * A generic mobile WebKit user agent with no device model or OS version filled in.
		 */
		public static final String ANDROID = "Mozilla/5.0 (Linux; U; Android) AppleWebKit/533.1 (KHTML, like Gecko) Mobile Safari/533.1";
	}

}
