package com.dalvoro.frameworkxt.net;

/**
 * 简介：请求参数<br>
 * 功能：一个参数名和参数值<br>
 * 
 */
public class HttpParam
{

	// 参数名
	private String name;

	// 参数值
	private Object value;

	/**
	 * 创建请求参数
	 * 
	 * @param name
	 *            参数名
	 * @param value
	 *            参数值，可为null
	 */
	public HttpParam(String name, Object value)
	{
		super();
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public Object getValue()
	{
		return value;
	}

}
