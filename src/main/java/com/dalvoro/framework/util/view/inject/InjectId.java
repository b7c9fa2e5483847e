package com.dalvoro.framework.util.view.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 简介：视图注入注解<br>
 * 功能：标记由 Injector 按ID填充的视图字段；onClick 为点击时调用的方法名（参数为 View）<br>
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectId
{

	/**
	 * 视图ID
	 */
	int id();

	/**
	 * 点击方法名
	 */
	String onClick() default "";

}
