package com.dalvoro.frameworkxt.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 简介：服务器注解<br>
 * 功能：标注请求类所访问的服务器地址和端口，子类继承<br>
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface HttpServer
{

	/**
	 * 服务器地址，如"http://host"
	 */
	String serverName();

	/**
	 * 服务器端口
	 */
	String serverPort();
}
