/*
 * Empty test scaffold; setUp and test perform no steps.
 */
package com.dalvoro.frameworkxt.android.test;

/**
 * 简介：XMLSerializer测试<br>
 * 功能：XMLSerializer测试<br>
 * 
 */
public class JUnitTestXMLSerializer
{

	public void setUp() throws Exception
	{
	}

	public void test()
	{
	}
}
