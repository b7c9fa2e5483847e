/*
 * Builds random file names from letters and digits, drawn with SecureRandom, through one shared
 * instance made on first use.
 */
package com.dalvoro.frameworkxt.util;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 简介：文件工具类<br>
 * 功能：生成随机文件名<br>
 * 
 */
public class UtilFile
{

	// 文件名可用字符
	private static final String CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	// 单例
	private static UtilFile instance;

	// 随机数
	private Random mRandom = new SecureRandom();

	/**
	 * 获取单例
	 * 
	 * @return 文件工具
	 */
	public static synchronized UtilFile getInstance()
	{
		// getInstance is synchronized, so concurrent first calls still create only one instance.
		if (instance == null)
		{
			instance = new UtilFile();
		}
		return instance;
	}

	/**
	 * 生成随机文件名
	 * 
	 * @param extension
	 *            扩展名（不带"."）
	 * @param length
	 *            文件名长度（不含扩展名）
	 * @return 由字母和数字组成的文件名加"."和扩展名
	 */
	public String randomFileName(String extension, int length)
	{
		// The capacity is exact: length 8 with "jpg" gives 12 characters.
		StringBuilder sb = new StringBuilder(length + extension.length() + 1);
		for (int i = 0; i < length; i++)
		{
			// Each of the 62 characters is equally likely.
			sb.append(CHARACTERS.charAt(mRandom.nextInt(CHARACTERS.length())));
		}
		return sb.append('.').append(extension).toString();
	}

}
