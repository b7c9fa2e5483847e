/*
 * Makes a ListView report a height that fits every row, so the whole list can sit inside a
 * scrolling parent that does the scrolling instead.
 */
package com.dalvoro.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 简介：展开高度的列表<br>
 * 功能：高度包含所有行，可放在滚动视图中<br>
 * 
 */
public class ViewListViewExpandHeight extends ListView
{

	public ViewListViewExpandHeight(Context context)
	{
		super(context);
	}

	public ViewListViewExpandHeight(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ViewListViewExpandHeight(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The parent's height spec is replaced by AT_MOST with a huge size so ListView measures
		// all rows; the right shift by two keeps that size within the bits MeasureSpec leaves for
		// size, as its top two bits hold the mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

}
