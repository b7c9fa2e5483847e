/*
 * Gives the pull-to-refresh frame a ListView that draws a copy of the nearest section row over its
 * top edge. After the normal draw, the list unwraps its adapter and, if it is a
 * PullRefreshAdapterPinnedSection, searches back from the first visible row for a row whose view
 * type the adapter marks as pinned. It builds that row once per position and paints it at the top.
 * Each layout pass drops the cached position, so the copy is rebuilt from current data.
 */
package com.dalvoro.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 简介：下拉刷新分组固定列表<br>
 * 功能：ViewFrameLayoutPullRefresh 的 ListView 形式，适配器标为固定的分组行在滚出顶部后固定显示在列表顶部<br>
 * 
 */
@SuppressWarnings("rawtypes")
public class ViewFrameLayoutPullRefreshPinnedSectionListView extends ViewFrameLayoutPullRefresh
{

	public ViewFrameLayoutPullRefreshPinnedSectionListView(Context context)
	{
		super(context);
	}

	public ViewFrameLayoutPullRefreshPinnedSectionListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ViewFrameLayoutPullRefreshPinnedSectionListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected ViewLinearLayoutPullRefresh<ListView> createRefreshableView(Context context, AttributeSet attrs)
	{
		return new PullRefreshPinnedSectionListView(context, attrs);
	}

	@Override
	public ListView getRefreshableView()
	{
		// The cast holds because PullRefreshPinnedSectionListView builds a PinnedSectionListView,
		// which is a ListView.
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
	 * 分组固定列表的下拉刷新容器
	 */
	static class PullRefreshPinnedSectionListView extends ViewLinearLayoutPullRefresh<ListView>
	{

		PullRefreshPinnedSectionListView(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}

		@Override
		protected ListView createRefreshableView(Context context, AttributeSet attrs)
		{
			return new PinnedSectionListView(context, attrs);
		}

	}

	/**
	 * 把第一行之上最近的固定分组行画在顶部的 ListView
	 */
	static class PinnedSectionListView extends ListView
	{

		// 固定显示的行及其位置
		View pinnedView;
		/**
		 * Adapter position of the cached pinnedView; -1 when nothing is cached or after a layout
		 * pass.
		 */
		int pinnedPosition = -1;

		PinnedSectionListView(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}

		@Override
		protected void layoutChildren()
		{
			// The rows may have changed, so the pinned row is built again.
			pinnedPosition = -1;
			super.layoutChildren();
		}

		@Override
		protected void dispatchDraw(Canvas canvas)
		{
			// Drawn after the children, so the copy covers the rows beneath it.
			super.dispatchDraw(canvas);
			View view = findPinnedView();
			if (view == null) return;

			canvas.save();
			// Offset by the padding because the copy was laid out at 0,0 with the content width.
			canvas.translate(getPaddingLeft(), getPaddingTop());
			view.draw(canvas);
			canvas.restore();
		}

		View findPinnedView()
		{
			ListAdapter adapter = getAdapter();
			// ListView wraps the adapter when header or footer rows exist, so it is unwrapped to
			// reach the section adapter.
			if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			if (!(adapter instanceof PullRefreshAdapterPinnedSection) || getChildCount() == 0) return null;
			PullRefreshAdapterPinnedSection section = (PullRefreshAdapterPinnedSection) adapter;

			// Adapter position of the top row; it is negative while a header row is at the top,
			// and then nothing is pinned.
			int first = getFirstVisiblePosition() - getHeaderViewsCount();
			// A section row that is fully in view needs no copy.
			if (first < 0 || (getChildAt(0).getTop() >= getPaddingTop() && isPinned(section, first))) return null;

			// Searches back from the top row to the nearest pinned row; min caps the start when
			// the top row is a footer. Example: with rows 0 and 4 pinned, top row 2 pins row 0,
			// and top row 4 partly scrolled off pins row 4 itself.
			for (int position = Math.min(first, section.getCount() - 1); position >= 0; position--)
			{
				if (!isPinned(section, position)) continue;
				if (position != pinnedPosition)
				{
					// convertView is null, so a new row is built, and only when the pinned
					// position changes.
					pinnedView = section.getView(position, null, this);
					int width = getWidth() - getPaddingLeft() - getPaddingRight();
					// Exact content width and unspecified height let the row take its natural
					// height.
					pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					pinnedView.layout(0, 0, width, pinnedView.getMeasuredHeight());
					pinnedPosition = position;
				}
				return pinnedView;
			}
			// No pinned row exists at or above the top row, so nothing is drawn.
			return null;
		}

		static boolean isPinned(PullRefreshAdapterPinnedSection section, int position)
		{
			// Pinning is decided by view type, so every row of a pinned type counts as a section
			// row.
			return section.isItemViewTypePinned(section.getItemViewType(position));
		}

	}

	/**
	 * 可固定分组行的适配器
	 */
	public static abstract class PullRefreshAdapterPinnedSection<T> extends PullRefreshAdapter<T>
	{

		public PullRefreshAdapterPinnedSection(ViewFrameLayoutPullRefreshPinnedSectionListView pullRefreshView, List<T> listData)
		{
			super(pullRefreshView, listData);
		}

		/**
		 * 这种类型的行是否为固定的分组行
		 */
		public abstract boolean isItemViewTypePinned(int viewType);

	}

}
