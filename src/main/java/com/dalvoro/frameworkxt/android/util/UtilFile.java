package com.dalvoro.frameworkxt.android.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 简介：文件工具类<br>
 * 功能：文件名和流复制<br>
 * 
 */
public class UtilFile
{

	// 单例
	private static UtilFile instance;

	/**
	 * 获取单例
	 * 
	 * @return 文件工具
	 */
	public static synchronized UtilFile getInstance()
	{
		if (instance == null)
		{
			instance = new UtilFile();
		}
		return instance;
	}

	/**
	 * 获取路径中的文件名
	 * 
	 * @param path
	 *            路径
	 * @return 最后一个"/"之后的部分
	 */
	public String getFilename(String path)
	{
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * 复制输入流到输出流，直到输入流结束；两个流都不关闭
	 * 
	 * @param in
	 *            输入流
	 * @param out
	 *            输出流
	 * @throws IOException
	 */
	public void copyStream(InputStream in, OutputStream out) throws IOException
	{
		byte[] buff = new byte[4096];
		int read;
		while ((read = in.read(buff)) != -1)
		{
			out.write(buff, 0, read);
		}
		out.flush();
	}

}
