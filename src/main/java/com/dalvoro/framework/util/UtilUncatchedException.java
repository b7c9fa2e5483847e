/*
 * Acts as the process-wide handler for exceptions no thread caught: it runs the overridable
 * catchUncaughtException hook, then hands the same thread and exception to the handler that was
 * the default when this one was constructed. The HTML helpers build report fragments from an
 * exception and from device and package data, each a bordered two-column table made with
 * createTableHeader and createTableRowSimple.
 */
package com.dalvoro.framework.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.dalvoro.framework.common.Mylog;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 简介：未捕获异常处理器<br>
 * 功能：捕获未处理的异常交给 catchUncaughtException，再交还给原来的处理器；生成 HTML 格式的异常和系统信息<br>
 * 安装：Thread.setDefaultUncaughtExceptionHandler(new 子类(context))<br>
 * 
 */
public class UtilUncatchedException implements Thread.UncaughtExceptionHandler
{

	// 上下文对象
	protected Context context;

	// 创建时的默认处理器
	Thread.UncaughtExceptionHandler defaultHandler;

	public UtilUncatchedException(Context context)
	{
		this.context = context;
		// Captured when constructed, so the instance is created before it is installed as default
		// and the earlier handler still receives each crash.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		try
		{
			catchUncaughtException(thread, ex);
		}
		finally
		{
			// Runs in finally so the earlier handler gets the crash even when the hook throws; it
			// is skipped when null or when it is this instance, which would call itself again.
			if (defaultHandler != null && defaultHandler != this) defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 处理未捕获的异常，子类重写以保存或发送报告
	 */
	public void catchUncaughtException(Thread thread, Throwable ex)
	{
		Mylog.printStackTrace(ex);
	}

	/**
	 * 异常信息（HTML）
	 */
	public String getErrorInformation(Thread thread, Throwable ex)
	{
		StringWriter trace = new StringWriter();
		// The printed trace includes its causes and is HTML-encoded below inside a pre block so
		// its line breaks survive.
		ex.printStackTrace(new PrintWriter(trace));

		StringBuilder sb = new StringBuilder();
		sb.append("<b style=\"font-size:16px\">Error Message:</b><br/>");
		sb.append("<table border='1' width=\"100%\" style=\"margin-right:5px\">");
		sb.append(createTableHeader(new String[] { " Attribute ", " Value " }));
		sb.append(createTableRowSimple("Thread", thread == null ? "" : thread.getName()));
		sb.append(createTableRowSimple("Exception", ex.getClass().getName()));
		// Only the message and trace are encoded; thread and class names go in as they are.
		sb.append(createTableRowSimple("Message", ex.getMessage() == null ? null : TextUtils.htmlEncode(ex.getMessage())));
		sb.append(createTableRowSimple("StackTrace", "<pre>" + TextUtils.htmlEncode(trace.toString()) + "</pre>"));
		sb.append("</table>");
		return sb.toString();
	}

	/**
	 * 系统信息（HTML）
	 */
	public String getSystemInformation()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<b style=\"font-size:16px\">System Message:</b><br/>");
		sb.append("<table border='1' width=\"100%\" style=\"margin-right:5px\">");
		sb.append(createTableHeader(new String[] { " Attribute ", " Value " }));
		sb.append(createTableRowSimple("Device", getDeviceName()));
		sb.append(createTableRowSimple("Android", Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")"));
		sb.append(createTableRowSimple("Fingerprint", Build.FINGERPRINT));
		// If the package lookup fails, only a Package row with the context's package name is
		// written and no Version row.
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			sb.append(createTableRowSimple("Package", info.packageName));
			sb.append(createTableRowSimple("Version", info.versionName + " (" + info.versionCode + ")"));
		}
		catch (Exception e)
		{
			sb.append(createTableRowSimple("Package", context.getPackageName()));
		}
		sb.append("</table>");
		return sb.toString();
	}

	/**
	 * 表头行
	 */
	public String createTableHeader(String[] titles)
	{
		StringBuilder sb = new StringBuilder("<tr>");
		for (String title : titles)
		{
			sb.append("<th>").append(title).append("</th>");
		}
		return sb.append("</tr>").toString();
	}

	/**
	 * 名称、值两列的表格行，值为 null 时为空
	 */
	public String createTableRowSimple(String name, String value)
	{
		// The value is inserted without escaping, so callers encode any text that may contain
		// markup; a null value yields an empty cell.
		return "<tr><td>" + name + "</td><td>" + (value == null ? "" : value) + "</td></tr>";
	}

	/**
	 * 设备名称：厂商 + 型号
	 */
	protected String getDeviceName()
	{
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

}
