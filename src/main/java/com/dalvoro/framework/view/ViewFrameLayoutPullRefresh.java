/*
 * Places a pull-to-refresh list container under a layer of status pages (loading, empty and load
 * failure), a load-more hint and a no-network bar, and connects pulls to a PullRefreshAdapter. The
 * refresh listener turns each finished pull into an adapter call chosen by refresh type. The show
 * methods switch pages through showPage, which keeps at most one status page visible and ends any
 * running refresh unless the loading page is shown. A network broadcast receiver and an optional
 * scroll listener are registered only between attach and detach.
 */
package com.dalvoro.framework.view;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvoro.framework.common.Mylog;
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.frameworkxt.android.receiver.BroadcastReceiverNetworkState;
import com.pelnovel.pricelessbook.R;

/**
 * 简介：带状态页的下拉刷新列表<br>
 * 功能：在下拉刷新容器上叠放加载中、无数据、加载失败页面，加载更多提示和无网络提示；与 PullRefreshAdapter 一起分页加载数据<br>
 * 
 * @param <T>
 *            列表视图
 * @param <V>
 *            下拉刷新容器
 * @param <A>
 *            适配器
 * @param <D>
 *            数据
 */
public abstract class ViewFrameLayoutPullRefresh<T extends AbsListView, V extends ViewLinearLayoutPullRefresh<T>, A extends PullRefreshAdapter<D>, D> extends FrameLayout
{

	// 下拉刷新容器
	V pullRefreshView;

	// 适配器
	A pullRefreshAdapter;

	// 状态页
	View linearLoading;
	TextView textLoading;
	TextView textLoadingMore;
	TextView textEmpty;
	TextView textErrorMessage;
	LinearLayout linearErrorConnect;
	TextView textErrorConnect;

	// 网络状态监听
	BroadcastReceiverNetworkState networkState;

	/**
	 * A subclass's scroll listener, if it sets one. It is on the window's observer only while this
	 * view is attached, so a removed view is not kept alive by the window.
	 */
	protected ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

	public ViewFrameLayoutPullRefresh(Context context)
	{
		super(context);
		initializingView(context, null, 0);
	}

	public ViewFrameLayoutPullRefresh(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initializingView(context, attrs, 0);
	}

	public ViewFrameLayoutPullRefresh(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initializingView(context, attrs, defStyle);
	}

	/**
	 * 初始化控件，子类重写时先调用父类
	 */
	protected void initializingView(Context context, AttributeSet attrs, int defStyle)
	{
		// The attributes belong to this frame (id, visibility, ...), so the inner views get none.
		pullRefreshView = createRefreshableView(context, null);
		// Added first, so the status pages inflated next are drawn over it.
		addView(pullRefreshView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Inflating with this frame as root attaches the status layer as further children of the
		// frame.
		LayoutInflater.from(context).inflate(R.layout.pull_refresh_frame_dalvoro, this);
		linearLoading = findViewById(R.id.pull_refresh_loading_dalvoro);
		textLoading = (TextView) findViewById(R.id.pull_refresh_text_loading_dalvoro);
		textLoadingMore = (TextView) findViewById(R.id.pull_refresh_text_loading_more_dalvoro);
		textEmpty = (TextView) findViewById(R.id.pull_refresh_text_empty_dalvoro);
		textErrorMessage = (TextView) findViewById(R.id.pull_refresh_text_error_dalvoro);
		linearErrorConnect = (LinearLayout) findViewById(R.id.pull_refresh_error_connect_dalvoro);
		textErrorConnect = (TextView) findViewById(R.id.pull_refresh_text_error_connect_dalvoro);

		// 点击失败页面重新加载
		textErrorMessage.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the failure text restarts loading through the adapter; with no adapter
				// the tap does nothing.
				if (pullRefreshAdapter != null) pullRefreshAdapter.initializingData();
			}
		});

		// 默认的刷新监听，子类可替换
		pullRefreshView.setOnRefreshListener(new ViewLinearLayoutPullRefresh.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// With no adapter the pull is ended at once, so the header does not stay in its
				// refreshing state.
				if (pullRefreshAdapter == null)
				{
					pullRefreshView.onRefreshComplete();
					return;
				}
				// Type 1 (pull down at the top) loads the first page, type 2 (pull up at the
				// bottom) loads the next page, and any other value reloads.
				switch (pullRefreshView.getRefreshType())
				{
					case 1:
						pullRefreshAdapter.loadingFirstPageData();
						break;
					case 2:
						pullRefreshAdapter.loadingNextPageData();
						break;
					default:
						pullRefreshAdapter.reLoadingPageData();
						break;
				}
			}
		});

		// Each network broadcast checks connectivity again and shows or hides the bar.
		networkState = new BroadcastReceiverNetworkState(context)
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				showNetworkState(context);
			}
		};
	}

	/**
	 * 创建下拉刷新容器
	 */
	protected abstract V createRefreshableView(Context context, AttributeSet attrs);

	public V getPullRefreshView()
	{
		return pullRefreshView;
	}

	public T getRefreshableView()
	{
		return pullRefreshView.getRefreshableView();
	}

	/**
	 * 设置适配器；ExpandableListView 的适配器由使用者自己设置
	 */
	public void setPullRefreshAdapter(A adapter)
	{
		this.pullRefreshAdapter = adapter;
		// ExpandableListView throws a runtime exception from setAdapter(ListAdapter), so for it
		// only the field is set and the caller attaches an ExpandableListAdapter.
		if (!(getRefreshableView() instanceof ExpandableListView))
		{
			getRefreshableView().setAdapter(adapter);
		}
	}

	public A getPullRefreshAdapter()
	{
		return pullRefreshAdapter;
	}

	public TextView getTextLoading()
	{
		return textLoading;
	}

	public TextView getTextLoadingMore()
	{
		return textLoadingMore;
	}

	public TextView getTextEmpty()
	{
		return textEmpty;
	}

	public TextView getTextErrorMessage()
	{
		return textErrorMessage;
	}

	public TextView getTextErrorConnect()
	{
		return textErrorConnect;
	}

	public LinearLayout getLinearErrorConnect()
	{
		return linearErrorConnect;
	}

	/**
	 * 显示加载中页面
	 */
	public void showLoadingContent()
	{
		// The list is INVISIBLE rather than GONE, so it keeps its size under the loading page, and
		// a refresh in progress is not ended.
		showPage(linearLoading, View.INVISIBLE);
	}

	/**
	 * 显示数据
	 */
	public void showDataView()
	{
		// Null hides every status page and ends any refresh.
		showPage(null, View.VISIBLE);
	}

	/**
	 * 显示无数据页面，仍可下拉刷新
	 */
	void showEmptyView()
	{
		showPage(textEmpty, View.VISIBLE);
	}

	/**
	 * 显示加载失败页面
	 */
	public void showErrorView()
	{
		// The list is hidden, so only the tappable failure text shows.
		showPage(textErrorMessage, View.INVISIBLE);
	}

	/**
	 * 加载失败但已有数据时的提示
	 */
	public void toastException(Exception e)
	{
		if (e != null) Mylog.printStackTrace(e);
		// Ends the pull and the load-more hint but leaves the current page as it is.
		completeLoading();
		UtilToastBroadcast.sendPublicToast(getContext(), getContext().getString(R.string.string_load_fail_dalvoro));
	}

	/**
	 * 显示加载更多提示
	 */
	void showLoadingMore()
	{
		// Hidden again by completeLoading, which runs on every page change except a change to the
		// loading page.
		textLoadingMore.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示一个状态页（null 时都不显示），并设置下拉刷新容器的可见性
	 */
	void showPage(View page, int pullRefreshVisibility)
	{
		// Example: showDataView passes null, so the refresh ends, all three pages go GONE and the
		// list becomes VISIBLE; showLoadingContent skips the completion, so a pull in progress
		// keeps its header.
		if (page != linearLoading) completeLoading();
		linearLoading.setVisibility(page == linearLoading ? View.VISIBLE : View.GONE);
		textEmpty.setVisibility(page == textEmpty ? View.VISIBLE : View.GONE);
		textErrorMessage.setVisibility(page == textErrorMessage ? View.VISIBLE : View.GONE);
		pullRefreshView.setVisibility(pullRefreshVisibility);
	}

	/**
	 * 结束刷新和加载更多
	 */
	void completeLoading()
	{
		textLoadingMore.setVisibility(View.GONE);
		// This also stamps the header's last refresh time, even when no refresh was running.
		pullRefreshView.onRefreshComplete();
	}

	/**
	 * 无网络时显示提示条
	 */
	void showNetworkState(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network counts as offline and shows the bar.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		linearErrorConnect.setVisibility(info != null && info.isConnected() ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Paired with the unregister in onDetachedFromWindow, so the receiver lives only while the
		// view is attached.
		networkState.registerReceiver();
		if (scrollChangedListener != null)
		{
			// Only the listener held at attach time is added; one set later is added at the next
			// attach.
			getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Undoes both registrations made in onAttachedToWindow.
		networkState.unregisterReceiver();
		if (scrollChangedListener != null)
		{
			getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
		}
		super.onDetachedFromWindow();
	}

}
