package com.dalvoro.framework.util;

import android.content.Context;

import java.io.File;

/**
 * 简介：外部存储工具类<br>
 * 功能：取得应用外部存储中图片池目录下的文件路径<br>
 * 
 */
public class UtilExternalStore
{

	// 图片池目录名
	static final String IMAGE_POOL = "imagepool";

	// 上下文对象
	Context context;

	public UtilExternalStore(Context context)
	{
		this.context = context;
	}

	/**
	 * 图片池中文件的绝对路径，目录不存在时创建
	 * 
	 * @param fileName
	 *            文件名
	 */
	public String getImagePoolPath(String fileName)
	{
		// Without external storage the app's internal files directory holds the pool.
		File root = context.getExternalFilesDir(null);
		if (root == null) root = context.getFilesDir();
		File pool = new File(root, IMAGE_POOL);
		if (!pool.exists()) pool.mkdirs();
		return new File(pool, fileName).getAbsolutePath();
	}

}
