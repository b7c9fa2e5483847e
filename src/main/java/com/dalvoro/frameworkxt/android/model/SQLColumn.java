package com.dalvoro.frameworkxt.android.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 简介：数据列注解<br>
 * 功能：标注字段对应的列名，未标注时列名为字段名<br>
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SQLColumn
{

	/**
	 * 列名
	 */
	String value();
}
