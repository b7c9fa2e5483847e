/*
 * Measures the grid with an AT_MOST height as large as MeasureSpec can hold, so the grid reports
 * the full height of all its rows and can sit inside a scrolling parent.
 */
package com.dalvoro.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 简介：展开高度的表格<br>
 * 功能：高度包含所有行，可放在滚动视图中<br>
 * 
 */
public class ViewGridViewExpandHeight extends GridView
{

	public ViewGridViewExpandHeight(Context context)
	{
		super(context);
	}

	public ViewGridViewExpandHeight(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ViewGridViewExpandHeight(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Shifted by 2 because MeasureSpec keeps the mode in the top two bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

}
