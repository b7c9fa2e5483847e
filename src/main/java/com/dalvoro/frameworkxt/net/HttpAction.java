package com.dalvoro.frameworkxt.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 简介：请求方法注解<br>
 * 功能：标注请求方法对应的服务器动作（相对路径，可带查询串）和HTTP方法<br>
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface HttpAction
{

	/**
	 * 服务器动作，相对服务器根路径，不以"/"开头
	 */
	String action();

	/**
	 * HTTP方法
	 */
	String method() default "GET";
}
