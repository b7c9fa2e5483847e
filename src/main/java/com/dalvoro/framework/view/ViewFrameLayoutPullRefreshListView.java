/*
 * Gives the pull-to-refresh frame a plain ListView and narrows the raw parent's getters to
 * ListView types, with the unchecked cast that extending the raw type needs.
 */
package com.dalvoro.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 简介：下拉刷新列表<br>
 * 功能：ViewFrameLayoutPullRefresh 的 ListView 形式<br>
 * 
 */
@SuppressWarnings("rawtypes")
public class ViewFrameLayoutPullRefreshListView extends ViewFrameLayoutPullRefresh
{

	public ViewFrameLayoutPullRefreshListView(Context context)
	{
		super(context);
	}

	public ViewFrameLayoutPullRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ViewFrameLayoutPullRefreshListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected ViewLinearLayoutPullRefresh<ListView> createRefreshableView(Context context, AttributeSet attrs)
	{
		return new PullRefreshListView(context, attrs);
	}

	@Override
	public ListView getRefreshableView()
	{
		// The cast holds because PullRefreshListView builds a ListView.
		return (ListView) super.getRefreshableView();
	}

	@SuppressWarnings("unchecked")
	@Override
	public ViewLinearLayoutPullRefresh<ListView> getPullRefreshView()
	{
		// The raw parent returns its bound type, so this unchecked override only narrows the
		// static type.
		return super.getPullRefreshView();
	}

	/**
	 * ListView 的下拉刷新容器
	 */
	static class PullRefreshListView extends ViewLinearLayoutPullRefresh<ListView>
	{

		PullRefreshListView(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}

		@Override
		protected ListView createRefreshableView(Context context, AttributeSet attrs)
		{
			// When the list is built through the frame, attrs is null, so the list gets no XML
			// attributes.
			return new ListView(context, attrs);
		}

	}

}
