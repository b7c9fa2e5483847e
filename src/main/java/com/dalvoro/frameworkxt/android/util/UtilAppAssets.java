package com.dalvoro.frameworkxt.android.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * 简介：工具类<br>
 * 功能：应用程序资源<br>
 * 
 */
public class UtilAppAssets
{

	// 上下文对象
	private Context mContext;

	// 资源管理器
	private AssetManager mAssetManager;

	/**
	 * 创建资源管理器
	 * 
	 * @param context
	 *            上下文对象
	 */
	public UtilAppAssets(Context context)
	{
		super();
		this.mContext = context;
		this.mAssetManager = mContext.getAssets();
	}

	/**
	 * 获取字体样式
	 * 
	 * @param fontPath
	 *            路径
	 * @return 字体样式
	 */
	public Typeface getTypeface(String fontPath)
	{
		// fontPath is relative to the assets root, e.g. "fonts/a.ttf". Each call creates a new
		// Typeface, and a missing file throws a RuntimeException.
		return Typeface.createFromAsset(mContext.getAssets(), fontPath);
	}
}
