/*
 * Checked exception thrown by JSONSerializer, either with its own message or wrapping the cause of
 * a failed conversion.
 */
package com.dalvoro.frameworkxt.serializer.json;

/**
 * 简介：JSON转换异常<br>
 * 功能：JSON与对象互相转换失败时抛出<br>
 * 
 */
public class JSONSerializingException extends Exception
{

	private static final long serialVersionUID = 1L;

	public JSONSerializingException(String message)
	{
		super(message);
	}

	public JSONSerializingException(Throwable cause)
	{
		super(cause);
	}

}
