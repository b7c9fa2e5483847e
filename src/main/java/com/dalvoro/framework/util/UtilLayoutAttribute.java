/*
 * Reads layout attributes by name from an AttributeSet without declared styleables: a resource
 * reference is resolved through the context, otherwise the literal text is used. Drawable reads
 * also accept a literal color beginning with '#'. Every read returns null when no attribute set
 * was given.
 */
package com.dalvoro.framework.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

/**
 * 简介：布局属性工具类<br>
 * 功能：按名称读取布局中 dalvoro 命名空间的自定义属性（字符串、图片），无需声明属性<br>
 * 布局写法：xmlns:dalvoro="http://www.dalvoro.com/framework"，如 dalvoro:textTitle="@string/xx"<br>
 * 
 */
public class UtilLayoutAttribute
{

	// dalvoro 命名空间
	public static final String NS_DALVORO = "http://www.dalvoro.com/framework";

	// 上下文对象
	Context context;

	// 布局属性
	AttributeSet attrs;

	public UtilLayoutAttribute(Context context, AttributeSet attrs)
	{
		this.context = context;
		this.attrs = attrs;
	}

	/**
	 * dalvoro 命名空间
	 */
	public String getNSDalvoRo()
	{
		return NS_DALVORO;
	}

	/**
	 * 读取字符串属性，资源引用解析为文本
	 * 
	 * @param namespace
	 *            命名空间
	 * @param name
	 *            属性名
	 * @return 属性值，没有时为 null
	 */
	public String getStringAttribute(String namespace, String name)
	{
		if (attrs == null) return null;
		// 0 is the default here, and a literal that is not a reference also yields it, so the
		// literal branch below handles that case.
		int resId = attrs.getAttributeResourceValue(namespace, name, 0);
		if (resId != 0) return context.getResources().getText(resId).toString();
		return attrs.getAttributeValue(namespace, name);
	}

	/**
	 * 读取 dalvoro 命名空间的字符串属性
	 */
	public String getAttributeValue(String name)
	{
		return getStringAttribute(NS_DALVORO, name);
	}

	/**
	 * 读取 dalvoro 命名空间的图片属性（drawable、颜色引用或 #颜色值）
	 * 
	 * @return 图片，没有时为 null
	 */
	public Drawable getDrawableAttribute(String name)
	{
		if (attrs == null) return null;
		int resId = attrs.getAttributeResourceValue(NS_DALVORO, name, 0);
		// References to drawable resources and to color resources both resolve here.
		if (resId != 0) return ContextCompat.getDrawable(context, resId);

		String value = attrs.getAttributeValue(NS_DALVORO, name);
		// Other literal text returns null; a '#' value that Color.parseColor cannot read throws
		// IllegalArgumentException.
		if (value != null && value.startsWith("#"))
		{
			return new ColorDrawable(Color.parseColor(value));
		}
		return null;
	}

}
