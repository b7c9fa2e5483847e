package com.dalvoro.frameworkxt.android.util;

/**
 * 简介：资源地址工具类<br>
 * 功能：给本地路径加上资源协议<br>
 * 
 */
public class UtilUriMatcher
{

	/**
	 * 资源协议
	 */
	public enum ResourcesScheme
	{
		FILE("file");

		// 协议名
		private String scheme;

		ResourcesScheme(String scheme)
		{
			this.scheme = scheme;
		}

		/**
		 * 加上协议
		 * 
		 * @param path
		 *            路径，如"/sdcard/a.jpg"
		 * @return 地址，如"file:///sdcard/a.jpg"
		 */
		public String wrap(String path)
		{
			return scheme + "://" + path;
		}
	}

}
