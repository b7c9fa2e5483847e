package com.dalvoro.frameworkxt.util;

import java.util.Calendar;

/**
 * 简介：日期时间工具类<br>
 * 功能：当前日历和时间格式化<br>
 * 
 */
public class UtilDateTime
{

	/**
	 * 获取当前时间的日历
	 * 
	 * @return 日历
	 */
	public Calendar getCalendar()
	{
		return Calendar.getInstance();
	}

	/**
	 * 格式化时间
	 * 
	 * @param format
	 *            String.format 的格式，如"%1$tY-%&lt;tm-%&lt;td"
	 * @param time
	 *            毫秒数（Long）、Date 或 Calendar
	 * @return 格式化后的文本
	 */
	public String formatDate(String format, Object time)
	{
		return String.format(format, time);
	}

}
