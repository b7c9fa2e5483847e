/*
 * Gives the pull-to-refresh frame a SwipeListView from the swipelistview library and narrows the
 * raw parent's getters to that type, with the unchecked cast that extending the raw type needs.
 */
package com.dalvoro.framework.view;

import android.content.Context;
import android.util.AttributeSet;

import com.fortysevendeg.swipelistview.SwipeListView;

/**
 * 简介：下拉刷新滑动列表<br>
 * 功能：ViewFrameLayoutPullRefresh 的 SwipeListView 形式<br>
 * 
 */
@SuppressWarnings("rawtypes")
public class ViewFrameLayoutPullRefreshSwipeListView extends ViewFrameLayoutPullRefresh
{

	public ViewFrameLayoutPullRefreshSwipeListView(Context context)
	{
		super(context);
	}

	public ViewFrameLayoutPullRefreshSwipeListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ViewFrameLayoutPullRefreshSwipeListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected ViewLinearLayoutPullRefresh<SwipeListView> createRefreshableView(Context context, AttributeSet attrs)
	{
		return new PullRefreshSwipeListView(context, attrs);
	}

	@Override
	public SwipeListView getRefreshableView()
	{
		// The cast holds because PullRefreshSwipeListView builds a SwipeListView.
		return (SwipeListView) super.getRefreshableView();
	}

	@SuppressWarnings("unchecked")
	@Override
	public ViewLinearLayoutPullRefresh<SwipeListView> getPullRefreshView()
	{
		// The raw parent returns its bound type, so this unchecked override only narrows the
		// static type.
		return super.getPullRefreshView();
	}

	/**
	 * SwipeListView 的下拉刷新容器
	 */
	static class PullRefreshSwipeListView extends ViewLinearLayoutPullRefresh<SwipeListView>
	{

		PullRefreshSwipeListView(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}

		@Override
		protected SwipeListView createRefreshableView(Context context, AttributeSet attrs)
		{
			// When the list is built through the frame, attrs is null, so it gets no XML
			// attributes.
			return new SwipeListView(context, attrs);
		}

	}

}
