package com.dalvoro.frameworkxt.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * 简介：图片工具类<br>
 * 功能：生成着色图标<br>
 * 
 */
public class UtilBitmap
{

	// 上下文对象
	private Context mContext;

	/**
	 * 创建图片工具
	 * 
	 * @param context
	 *            上下文对象
	 */
	public UtilBitmap(Context context)
	{
		super();
		this.mContext = context;
	}

	/**
	 * 用颜色渲染图标
	 * 
	 * @param drawableResId
	 *            图标资源ID
	 * @param color
	 *            颜色值
	 * @return 以颜色填充图标不透明部分的图片
	 */
	@SuppressWarnings("deprecation")
	public Bitmap genRenderingIcon(int drawableResId, int color)
	{
		// mutate() keeps the tint off the drawable shared through the resource cache.
		Drawable drawable = mContext.getResources().getDrawable(drawableResId).mutate();
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, width, height);
		drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

}
