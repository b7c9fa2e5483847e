/*
 * Gives the pull-to-refresh frame a ListView whose fast-scroll bar, kept always visible, serves as
 * the index bar. It also offers an abstract adapter base that implements SectionIndexer for that
 * bar. Subclasses of the adapter provide the SectionIndexer methods, the index character for each
 * section and a match between a text and a key.
 */
package com.dalvoro.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.SectionIndexer;

import java.util.List;

/**
 * 简介：下拉刷新索引列表<br>
 * 功能：ViewFrameLayoutPullRefresh 的带索引条的 ListView 形式；索引条显示适配器的分组，点击分组滚动到其位置<br>
 * 
 */
@SuppressWarnings("rawtypes")
public class ViewFrameLayoutPullRefreshIndexableListView extends ViewFrameLayoutPullRefresh
{

	public ViewFrameLayoutPullRefreshIndexableListView(Context context)
	{
		super(context);
	}

	public ViewFrameLayoutPullRefreshIndexableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ViewFrameLayoutPullRefreshIndexableListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected ViewLinearLayoutPullRefresh<ListView> createRefreshableView(Context context, AttributeSet attrs)
	{
		return new PullRefreshIndexableListView(context, attrs);
	}

	@Override
	public ListView getRefreshableView()
	{
		// The cast holds because PullRefreshIndexableListView builds a ListView.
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
	 * 带索引条的 ListView 的下拉刷新容器
	 */
	static class PullRefreshIndexableListView extends ViewLinearLayoutPullRefresh<ListView>
	{

		PullRefreshIndexableListView(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}

		@Override
		protected ListView createRefreshableView(Context context, AttributeSet attrs)
		{
			// The list's fast-scroll bar is the index bar: it shows the adapter's sections and
			// jumps to getPositionForSection of the touched one.
			ListView listView = new ListView(context, attrs);
			listView.setFastScrollEnabled(true);
			// Keeps the bar shown at all times instead of only while the list is scrolling.
			listView.setFastScrollAlwaysVisible(true);
			return listView;
		}

	}

	/**
	 * 带分组索引的适配器
	 */
	public static abstract class PullRefreshAdapterIndexable<T> extends PullRefreshAdapter<T> implements SectionIndexer
	{

		/**
		 * The constructor accepts only the indexable frame, which ties this adapter to that list
		 * type.
		 */
		public PullRefreshAdapterIndexable(ViewFrameLayoutPullRefreshIndexableListView pullRefreshView, List<T> listData)
		{
			super(pullRefreshView, listData);
		}

		/**
		 * 分组的索引字符
		 */
		public abstract String getStringCharacterAt(int sectionIndex);

		/**
		 * 文字是否与索引匹配
		 */
		public abstract boolean match(String source, String key);

	}

}
