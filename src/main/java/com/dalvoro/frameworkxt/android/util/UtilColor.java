/*
 * Static color helpers over android.graphics.Color. They cover random RGB colors, plain rgb, argb
 * and parse wrappers, a linear blend of two ARGB colors, and hue-based colors at full saturation
 * and value.
 */
package com.dalvoro.frameworkxt.android.util;

import android.graphics.Color;

/**
 * 简介：颜色工具类<br>
 * 功能：自动获取颜色<br>
 * 
 */
public class UtilColor
{

	/**
	 * 获取一个颜色
	 * 
	 * @return 随机输出颜色
	 */
	public static int randomColor()
	{
		// Math.random is below 1, so each channel falls in 0 to 254, and 255 never comes out.
		int red = (int) (Math.random() * 255);
		int green = (int) (Math.random() * 255);
		int blue = (int) (Math.random() * 255);

		return Color.rgb(red, green, blue);
	}

	/**
	 * 生成RGB颜色
	 */
	public static int rgb(int red, int green, int blue)
	{
		return Color.rgb(red, green, blue);
	}

	/**
	 * 生成ARGB颜色
	 */
	public static int rgb(int alpha, int red, int green, int blue)
	{
		return Color.argb(alpha, red, green, blue);
	}

	/**
	 * 转换颜色的值
	 * 
	 * @param colorStr
	 *            颜色字符传
	 */
	public static int parse(String colorStr)
	{
		return Color.parseColor(colorStr);
	}

	/**
	 * 渐变色，自动获取
	 * 
	 * @param color1
	 *            起始颜色
	 * @param color2
	 *            目标颜色
	 * @param ratio
	 *            渐变比例
	 * @return 混合后的颜色
	 */
	public static int convertColor(int color1, int color2, float ratio)
	{
		int alpha1 = Color.alpha(color1);
		int red1 = Color.red(color1);
		int green1 = Color.green(color1);
		int blue1 = Color.blue(color1);

		int alpha2 = Color.alpha(color2);
		int red2 = Color.red(color2);
		int green2 = Color.green(color2);
		int blue2 = Color.blue(color2);

		// Each channel moves from color1 toward color2 by ratio and is truncated to int. For
		// example, red 200 toward 100 at ratio 0.25 gives 200 - 25 = 175. Ratio 0 yields color1
		// and ratio 1 yields color2.
		int alpha = alpha1 - (int) ((alpha1 - alpha2) * ratio);
		int red = red1 - (int) ((red1 - red2) * ratio);
		int green = green1 - (int) ((green1 - green2) * ratio);
		int blue = blue1 - (int) ((blue1 - blue2) * ratio);

		return Color.argb(alpha, red, green, blue);
	}

	/**
	 * 彩虹色
	 * 
	 * @param hue
	 *            色相值，取值在0到hueMax之间
	 * @param hueMax
	 *            颜色范围的上限
	 */
	public static int rainbowColor(float hue, float hueMax)
	{
		float[] hsvColor = new float[3];
		// Scales hue proportionally onto 0 to 360 degrees; hue 50 with hueMax 100 gives 180.
		hsvColor[0] = hue / hueMax * 360;
		hsvColor[1] = 1.0f;
		hsvColor[2] = 1.0f;
		return Color.HSVToColor(hsvColor);
	}

}
