/*
 * Fills fields marked with InjectId by looking up their ids under a root view, and binds the
 * optional named method as the click handler through reflection. Fields declared in the target's
 * superclasses are handled too, and a missing click method fails at injection time rather than at
 * the first click.
 */
package com.dalvoro.framework.util.view.inject;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 简介：视图注入器<br>
 * 功能：填充对象及其父类中带 @InjectId 的字段，并绑定 onClick 方法<br>
 * 
 */
public class Injector
{

	/**
	 * 从界面的内容视图中注入，需在 setContentView 之后调用
	 * 
	 * @param target
	 *            界面
	 */
	public static void injecting(Activity target)
	{
		injecting(target, target.getWindow().getDecorView());
	}

	/**
	 * 从给定视图中注入
	 * 
	 * @param target
	 *            含注解字段的对象
	 * @param root
	 *            查找视图的根
	 */
	public static void injecting(Object target, View root)
	{
		for (Class<?> cls = target.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass())
		{
			for (Field field : cls.getDeclaredFields())
			{
				InjectId inject = field.getAnnotation(InjectId.class);
				if (inject == null) continue;

				// A view that is not found leaves the field null.
				View view = root.findViewById(inject.id());
				try
				{
					field.setAccessible(true);
					// The field is set even when the lookup found nothing, so an earlier value is
					// replaced by null.
					field.set(target, view);
				}
				catch (IllegalAccessException e)
				{
					throw new RuntimeException(e);
				}
				if (view != null && inject.onClick().length() > 0)
				{
					// The method is looked up from the runtime class, so a subclass method with
					// that name and a View parameter wins over one declared higher up.
					view.setOnClickListener(new MethodOnClickListener(target, findMethod(target.getClass(), inject.onClick())));
				}
			}
		}
	}

	/**
	 * 在类及其父类中查找参数为 View 的方法
	 */
	static Method findMethod(Class<?> cls, String name)
	{
		// Unlike the field walk, this loop also reaches Object; getDeclaredMethod with
		// setAccessible lets private methods be found.
		for (Class<?> c = cls; c != null; c = c.getSuperclass())
		{
			try
			{
				Method method = c.getDeclaredMethod(name, View.class);
				method.setAccessible(true);
				return method;
			}
			catch (NoSuchMethodException e)
			{
				// look in the superclass
			}
		}
		throw new RuntimeException("No method " + name + "(View) in " + cls.getName());
	}

	/**
	 * 点击时调用目标对象的方法
	 */
	static class MethodOnClickListener implements View.OnClickListener
	{

		Object target;

		Method method;

		MethodOnClickListener(Object target, Method method)
		{
			this.target = target;
			this.method = method;
		}

		@Override
		public void onClick(View v)
		{
			try
			{
				method.invoke(target, v);
			}
			catch (IllegalAccessException e)
			{
				throw new RuntimeException(e);
			}
			catch (InvocationTargetException e)
			{
				// Rethrows the handler's own exception as the cause, without the reflection
				// wrapper.
				throw new RuntimeException(e.getCause());
			}
		}

	}

}
