package com.dalvoro.frameworkxt.serializer.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 简介：JSON字段注解<br>
 * 功能：标注字段对应的JSON键；未标注的字段不参与转换<br>
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JSONField
{

	/**
	 * JSON键（name为空时使用）
	 */
	String value() default "";

	/**
	 * JSON键，value和name都为空时使用字段名
	 */
	String name() default "";

	/**
	 * 值类型代码：2 Long，3 String，4 Double，5 Integer，0 按字段类型；转换总是按字段类型进行
	 */
	int type() default 0;

	/**
	 * 是否参与转换，false时序列化和反序列化都跳过
	 */
	boolean serialize() default true;
}
