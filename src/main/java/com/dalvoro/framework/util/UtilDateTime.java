package com.dalvoro.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 简介：日期时间工具类<br>
 * 功能：格式化、解析时间，防止快速重复点击<br>
 * 
 */
public class UtilDateTime
{

	// 两次点击的最小间隔（毫秒）
	static final long CLICK_INTERVAL = 800;

	// 上次点击时间
	static long lastClickTime;

	/**
	 * 格式化时间
	 * 
	 * @param format
	 *            String.format 格式，如 "%1$tY.%<tm.%<td"
	 * @param time
	 *            时间（毫秒）
	 */
	public String formatDate(String format, Long time)
	{
		return String.format(format, time);
	}

	/**
	 * 解析时间
	 * 
	 * @param pattern
	 *            SimpleDateFormat 格式，如 "yyyy年MM月dd日"
	 * @param text
	 *            文本
	 * @return 日期，无法解析时为 null
	 */
	public Date parseDate(String pattern, String text)
	{
		try
		{
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
		}
		catch (ParseException e)
		{
			return null;
		}
	}

	/**
	 * 当前时间的日历
	 */
	public Calendar getCalendar()
	{
		return Calendar.getInstance();
	}

	/**
	 * 是否快速重复点击
	 * 
	 * @return 距上次（非快速）点击不足间隔时为 true
	 */
	public static synchronized boolean isClickFast()
	{
		long now = System.currentTimeMillis();
		if (now - lastClickTime < CLICK_INTERVAL) return true;
		lastClickTime = now;
		return false;
	}

}
