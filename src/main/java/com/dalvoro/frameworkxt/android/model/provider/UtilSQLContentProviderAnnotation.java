package com.dalvoro.frameworkxt.android.model.provider;

import android.net.Uri;

import com.dalvoro.frameworkxt.android.model.UtilSQLEntityAnnotation;

/**
 * 简介：内容提供者注解工具类<br>
 * 功能：获取实体数据表的内容地址 content://&lt;包名&gt;.provider.&lt;实体类名&gt;/&lt;数据表名&gt;<br>
 * 
 */
public class UtilSQLContentProviderAnnotation
{

	/**
	 * 获取实体数据表的内容地址
	 * 
	 * @param entity
	 *            实体类，需要@SQLTable
	 * @return 内容地址
	 */
	public Uri getContentURI(Class<?> entity)
	{
		// The app's entities live in <package>.model, so the package is the entity's package
		// without that last segment.
		String className = entity.getName();
		String packageName = className.substring(0, Math.max(className.lastIndexOf('.'), 0));
		if (packageName.endsWith(".model"))
		{
			packageName = packageName.substring(0, packageName.length() - ".model".length());
		}
		return Uri.parse("content://" + packageName + ".provider." + entity.getSimpleName() + "/"
				+ UtilSQLEntityAnnotation.getTableName(entity));
	}

}
