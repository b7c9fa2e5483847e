/*
 * Checked exception carrying either a message or an underlying cause.
 */
package com.dalvoro.frameworkxt.net;

/**
 * 简介：网络异常<br>
 * 功能：请求失败或响应状态不是200时抛出<br>
 * 
 */
public class HttpNetworkException extends Exception
{

	private static final long serialVersionUID = 1L;

	public HttpNetworkException(String message)
	{
		super(message);
	}

	public HttpNetworkException(Throwable cause)
	{
		super(cause);
	}

}
