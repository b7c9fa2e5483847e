/*
 * Builds Universal Image Loader display options that draw images with rounded corners of the given
 * pixel radius and cache them in memory and on disk; each call returns a new options object.
 */
package com.dalvoro.framework.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 简介：图片加载器工具类<br>
 * 功能：生成 Universal Image Loader 的显示选项<br>
 * 
 */
public class UtilUniversalImageLoader
{

	/**
	 * 圆角显示、内存和磁盘缓存的显示选项
	 * 
	 * @param cornerRadius
	 *            圆角半径（像素）
	 */
	public DisplayImageOptions getDisplayImageOptionsRound(int cornerRadius)
	{
		return new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(cornerRadius))
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

}
