/*
 * Checked exception that SQLPersister raises, either with its own message or wrapping the failure
 * that caused it.
 */
package com.dalvoro.frameworkxt.android.model;

/**
 * 简介：数据库异常<br>
 * 功能：读写实体失败时抛出<br>
 * 
 */
public class SQLException extends Exception
{

	private static final long serialVersionUID = 1L;

	public SQLException(String message)
	{
		super(message);
	}

	public SQLException(Throwable cause)
	{
		super(cause);
	}

}
