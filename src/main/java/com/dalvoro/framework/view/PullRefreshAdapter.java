/*
 * Backs a paged list: a subclass implements loadingPageData, fetches the requested page now or
 * later, and reports back through onLoadingSuccess or onLoadingFail. The adapter tracks the loaded
 * page, the page being loaded and whether more remain, merges results into its list, and switches
 * the pull-refresh view between loading, data, empty and error states. Rendering the last row
 * posts a request for the next page.
 */
package com.dalvoro.framework.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 简介：分页加载的适配器<br>
 * 功能：按页（从 1 开始）加载数据并合并到列表中，加载成功、失败后切换 ViewFrameLayoutPullRefresh 的状态页，显示到最后一行时自动加载下一页<br>
 * 
 * @param <T>
 *            数据
 */
public abstract class PullRefreshAdapter<T> extends BaseAdapter
{

	// 默认每页数量
	static final int DEFAULT_PAGE_SIZE = 20;

	// 所在的下拉刷新列表
	ViewFrameLayoutPullRefresh<?, ?, ?, ?> pullRefreshView;

	// 数据
	List<T> listData;

	// 每页数量
	int pageSize = DEFAULT_PAGE_SIZE;

	// 已加载的页数
	int pageIndex;

	// 正在（或最后）加载的页
	int loadingPageIndex = 1;

	// 正在加载
	boolean loadingData;

	// 还有更多数据
	boolean hasMoreData;

	/**
	 * 创建适配器
	 * 
	 * @param pullRefreshView
	 *            下拉刷新列表
	 * @param listData
	 *            数据列表，加载的数据合并到其中；为 null 时使用新列表
	 */
	public PullRefreshAdapter(ViewFrameLayoutPullRefresh<?, ?, ?, ?> pullRefreshView, List<T> listData)
	{
		this.pullRefreshView = pullRefreshView;
		// The given list is kept as the data list itself, so the caller's list receives the loaded
		// items.
		this.listData = listData != null ? listData : new ArrayList<T>();
	}

	/**
	 * 加载一页数据，完成后调用 onLoadingSuccess 或 onLoadingFail
	 * 
	 * @param pageIndex
	 *            页码，从 1 开始
	 * @param pageSize
	 *            每页数量
	 */
	public abstract void loadingPageData(int pageIndex, int pageSize);

	/**
	 * 显示加载中页面并加载第一页
	 */
	public void initializingData()
	{
		if (pullRefreshView != null) pullRefreshView.showLoadingContent();
		loadingPage(1);
	}

	/**
	 * 重新加载第一页（下拉刷新）
	 */
	public void loadingFirstPageData()
	{
		if (loadingData) return;
		loadingPage(1);
	}

	/**
	 * 加载下一页（上拉或显示到最后一行）
	 */
	public void loadingNextPageData()
	{
		if (loadingData) return;
		if (!hasMoreData)
		{
			// With nothing left, the view's loading state is completed instead of starting a
			// request.
			if (pullRefreshView != null) pullRefreshView.completeLoading();
			return;
		}
		if (pullRefreshView != null) pullRefreshView.showLoadingMore();
		loadingPage(pageIndex + 1);
	}

	/**
	 * 重新加载最后加载的页
	 */
	public void reLoadingPageData()
	{
		loadingPage(loadingPageIndex);
	}

	/**
	 * Flags are set before the subclass is called, because a subclass that answers synchronously
	 * calls onLoadingSuccess, which reads loadingPageIndex and clears loadingData.
	 */
	void loadingPage(int page)
	{
		loadingData = true;
		loadingPageIndex = page;
		loadingPageData(page, pageSize);
	}

	/**
	 * 加载成功：第一页替换原有数据，其他页追加
	 * 
	 * @param data
	 *            这一页的数据，null 视为空
	 */
	public void onLoadingSuccess(List<T> data)
	{
		loadingData = false;
		// Page 1 or lower replaces the list, so a pull-down refresh discards earlier pages.
		if (loadingPageIndex <= 1) listData.clear();
		if (data != null) listData.addAll(data);
		pageIndex = loadingPageIndex;
		// A full page means more may follow: with pageSize 20, a page of 20 items keeps paging on
		// and 13 items ends it; with Integer.MAX_VALUE no page is ever full.
		hasMoreData = data != null && data.size() >= pageSize;
		notifyDataSetChanged();

		if (pullRefreshView == null) return;
		if (getCount() == 0) pullRefreshView.showEmptyView();
		else pullRefreshView.showDataView();
	}

	/**
	 * 加载失败：没有数据时显示失败页面，否则提示
	 * 
	 * @param e
	 *            异常，可为 null
	 */
	public void onLoadingFail(Exception e)
	{
		// pageIndex stays unchanged on failure, so the next loadingNextPageData asks for the same
		// page again, and reLoadingPageData retries loadingPageIndex.
		loadingData = false;
		if (pullRefreshView == null) return;
		if (isEmptyData()) pullRefreshView.showErrorView();
		else pullRefreshView.toastException(e);
	}

	/**
	 * @param pageSize
	 *            每页数量；Integer.MAX_VALUE 表示只有一页
	 */
	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}

	public boolean isLoadingData()
	{
		return loadingData;
	}

	public boolean isEmptyData()
	{
		return getCount() == 0;
	}

	/**
	 * 设置是否还有更多数据，并通知列表重绘（数据由子类替换后调用）
	 */
	public void setHasMoreData(boolean hasMoreData)
	{
		this.hasMoreData = hasMoreData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return listData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return listData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * 显示到最后一行时加载下一页；子类先调用它，再返回自己的视图
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The checks keep a second request from starting while one is in flight or after the final
		// page.
		if (position >= getCount() - 1 && hasMoreData && !loadingData && pullRefreshView != null)
		{
			// Posted, because the list is in its layout pass here.
			pullRefreshView.post(new Runnable()
			{
				@Override
				public void run()
				{
					loadingNextPageData();
				}
			});
		}
		return convertView;
	}

}
