/*
 * Gives the pull-to-refresh frame a three-column GridView and narrows the raw parent's getters to
 * GridView types.
 */
package com.dalvoro.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 简介：下拉刷新表格<br>
 * 功能：ViewFrameLayoutPullRefresh 的 GridView 形式<br>
 * 
 */
@SuppressWarnings("rawtypes")
public class ViewFrameLayoutPullRefreshGridView extends ViewFrameLayoutPullRefresh
{

	public ViewFrameLayoutPullRefreshGridView(Context context)
	{
		super(context);
	}

	public ViewFrameLayoutPullRefreshGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ViewFrameLayoutPullRefreshGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected ViewLinearLayoutPullRefresh<GridView> createRefreshableView(Context context, AttributeSet attrs)
	{
		return new PullRefreshGridView(context, attrs);
	}

	@Override
	public GridView getRefreshableView()
	{
		// The cast holds because PullRefreshGridView's createRefreshableView builds a GridView.
		return (GridView) super.getRefreshableView();
	}

	@SuppressWarnings("unchecked")
	@Override
	public ViewLinearLayoutPullRefresh<GridView> getPullRefreshView()
	{
		// The raw parent returns its bound type, so this unchecked override only narrows the
		// static type.
		return super.getPullRefreshView();
	}

	/**
	 * GridView 的下拉刷新容器
	 */
	static class PullRefreshGridView extends ViewLinearLayoutPullRefresh<GridView>
	{

		PullRefreshGridView(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}

		@Override
		protected GridView createRefreshableView(Context context, AttributeSet attrs)
		{
			GridView gridView = new GridView(context, attrs);
			// When the grid is built by the frame, attrs is null, so the column count comes from
			// code rather than XML.
			gridView.setNumColumns(3);
			return gridView;
		}

	}

}
