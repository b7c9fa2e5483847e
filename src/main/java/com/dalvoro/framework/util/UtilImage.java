/*
 * Shrinks an image file in place: a bounds-only decode reads its size, a power-of-two sample size
 * brings the decode near the bounds, an exact scale fits it inside them, and the result is
 * compressed back over the same path.
 */
package com.dalvoro.framework.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalvoro.framework.common.Mylog;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 简介：图片工具类<br>
 * 功能：压缩图片文件<br>
 * 
 */
public class UtilImage
{

	/**
	 * 把图片缩小到给定宽高之内，按给定格式和质量写回原文件
	 * 
	 * @param path
	 *            图片路径
	 * @param maxWidth
	 *            最大宽度
	 * @param maxHeight
	 *            最大高度
	 * @param quality
	 *            质量 0-100
	 * @param format
	 *            格式
	 */
	public void compressImageFile(String path, int maxWidth, int maxHeight, int quality, Bitmap.CompressFormat format)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A file that cannot be decoded reports non-positive bounds and is left untouched.
		if (options.outWidth <= 0 || options.outHeight <= 0) return;

		// Halve while the decoded image would still be at least twice the bound.
		int sample = 1;
		// Example: 4000x3000 into 800x600 gives sample 2, then 4, then stops because 4000/8 is
		// 500, below 800; the decode is then about 1000x750.
		while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight)
		{
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) return;

		// Capped at 1, so an image already inside the bounds is never enlarged; 1000x750 scales by
		// 0.8 to 800x600.
		float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
		if (scale < 1f)
		{
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			if (scaled != bitmap) bitmap.recycle();
			bitmap = scaled;
		}

		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(path);
			bitmap.compress(format, quality, out);
		}
		catch (IOException e)
		{
			Mylog.printStackTrace(e);
		}
		finally
		{
			// Recycled whether or not writing succeeded.
			bitmap.recycle();
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					Mylog.printStackTrace(e);
				}
			}
		}
	}

}
