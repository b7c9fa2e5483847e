/*
 * Stacks an optional header, a subclass-built scrollable view and an optional footer vertically,
 * and hides the header and footer at rest with negative top and bottom padding. Interception
 * starts a drag only when the finger passes the touch slop toward an end the inner view can no
 * longer scroll, and records refresh type 1 (down) or 2 (up). The layout then scrolls to reveal
 * the header or footer at half the finger distance. Releasing past the header or footer height
 * enters the refreshing state and calls OnRefreshListener; onRefreshComplete clears that state and
 * scrolls back.
 */
package com.dalvoro.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnovel.pricelessbook.R;

import java.util.Date;

/**
 * 简介：下拉刷新容器<br>
 * 功能：纵向排列头部、可刷新视图和底部；在顶端下拉（刷新类型 1）或在底端上拉（刷新类型 2）超过头部/底部高度后松开，
 * 触发 OnRefreshListener；刷新结束后收回<br>
 * 
 */
public abstract class ViewLinearLayoutPullRefresh<T extends View> extends LinearLayout
{

	// 模式：下拉、上拉、两者
	public static final int MODE_PULL_DOWN = 1;
	public static final int MODE_PULL_UP = 2;
	/**
	 * MODE_BOTH is the bitwise union of the other two, so init tests each bit on its own.
	 */
	public static final int MODE_BOTH = 3;

	// 拉动距离与手指移动距离之比
	static final float FRICTION = 2.0f;

	// 可刷新视图
	T refreshableView;

	// 头部、底部（未启用时为 null）
	LoadingLayoutHeader pullHeader;
	LoadingLayoutFooter pullFooter;

	/**
	 * Measured heights, 0 when the part is absent; each serves both as the hiding padding and as
	 * the pull distance needed to refresh.
	 */
	int headerHeight;
	int footerHeight;

	// 刷新监听
	OnRefreshListener onRefreshListener;

	// 刷新类型：1 下拉，2 上拉
	int refreshType;

	// 刷新中
	boolean refreshing;

	// 拖动状态
	boolean dragging;
	/**
	 * Y of the DOWN event; pulls are measured from it, so the slop distance counts toward the
	 * pull.
	 */
	float initY;
	/**
	 * Distance in pixels the finger must move before a drag is taken from the inner view.
	 */
	int touchSlop;

	public ViewLinearLayoutPullRefresh(Context context)
	{
		// Both header and footer are created by default.
		this(context, MODE_BOTH);
	}

	public ViewLinearLayoutPullRefresh(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs, MODE_BOTH);
	}

	public ViewLinearLayoutPullRefresh(Context context, int mode)
	{
		super(context);
		init(context, null, mode);
	}

	void init(Context context, AttributeSet attrs, int mode)
	{
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// Header before the refreshable view and footer after it give the top-to-bottom order.
		if ((mode & MODE_PULL_DOWN) != 0)
		{
			pullHeader = new LoadingLayoutHeader(context);
			addView(pullHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		refreshableView = createRefreshableView(context, attrs);
		// Zero height with weight 1 lets the refreshable view fill the space the header and footer
		// leave.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

		if ((mode & MODE_PULL_UP) != 0)
		{
			pullFooter = new LoadingLayoutFooter(context);
			addView(pullFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		// Measured with an unspecified width because no parent width is known yet; onMeasure
		// repeats this with the real width.
		hideLoadingLayouts(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Labels and text sizes may have changed the heights since the last pass.
		hideLoadingLayouts(widthMeasureSpec);
		// Runs after hideLoadingLayouts, so LinearLayout measures with the current padding.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 头部和底部放在内边距之外，静止时只显示可刷新视图
	 */
	void hideLoadingLayouts(int widthMeasureSpec)
	{
		headerHeight = measureHeight(pullHeader, widthMeasureSpec);
		footerHeight = measureHeight(pullFooter, widthMeasureSpec);
		// Example: a header 60 px high and no footer give top padding -60 and bottom padding 0,
		// which places the header just above the visible area.
		if (getPaddingTop() != -headerHeight || getPaddingBottom() != -footerHeight)
		{
			setPadding(0, -headerHeight, 0, -footerHeight);
		}
	}

	static int measureHeight(View view, int widthMeasureSpec)
	{
		// An absent header or footer counts as height 0.
		if (view == null) return 0;
		view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	/**
	 * 创建可刷新视图
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 可刷新视图
	 */
	public T getRefreshableView()
	{
		return refreshableView;
	}

	/**
	 * 头部，未启用下拉时为 null
	 */
	public LoadingLayoutHeader getPullHeader()
	{
		return pullHeader;
	}

	/**
	 * 底部，未启用上拉时为 null
	 */
	public LoadingLayoutFooter getPullFooter()
	{
		return pullFooter;
	}

	public void setOnRefreshListener(OnRefreshListener listener)
	{
		this.onRefreshListener = listener;
	}

	/**
	 * 刷新类型：1 下拉（第一页），2 上拉（下一页）
	 */
	public int getRefreshType()
	{
		return refreshType;
	}

	public boolean isRefreshing()
	{
		return refreshing;
	}

	/**
	 * 显示头部的刷新状态并通知刷新监听
	 */
	public void setRefreshing()
	{
		// Ignored while a refresh runs, so the listener is not called twice.
		if (refreshing) return;
		setRefreshing(true);
		if (onRefreshListener != null) onRefreshListener.onRefresh();
	}

	/**
	 * 显示头部的刷新状态，不通知刷新监听
	 * 
	 * @param doScroll
	 *            是否滚动到头部
	 */
	public void setRefreshing(boolean doScroll)
	{
		if (refreshing) return;
		refreshing = true;
		// Always type 1, so a refresh started in code reaches the frame's listener as a first-page
		// load.
		refreshType = 1;
		if (pullHeader != null)
		{
			pullHeader.refreshing();
			// Scrolling to minus the header height brings the hidden header fully into view.
			if (doScroll) scrollTo(0, -headerHeight);
		}
	}

	/**
	 * 刷新结束，收回头部和底部
	 */
	public void onRefreshComplete()
	{
		refreshing = false;
		// Clearing dragging sends the rest of a gesture in progress to normal handling.
		dragging = false;
		if (pullHeader != null) pullHeader.refreshed();
		if (pullFooter != null) pullFooter.reset();
		// At scroll 0 the negative padding hides the header and footer again.
		scrollTo(0, 0);
	}

	/**
	 * 设置可刷新视图的空视图
	 */
	public void setEmptyView(View emptyView)
	{
		// A view that implements the accessor gets setEmptyViewInternal; otherwise AdapterView's
		// setEmptyView is used, and other views ignore the call.
		if (refreshableView instanceof EmptyViewMethodAccessor)
		{
			((EmptyViewMethodAccessor) refreshableView).setEmptyViewInternal(emptyView);
		}
		else if (refreshableView instanceof AdapterView)
		{
			((AdapterView<?>) refreshableView).setEmptyView(emptyView);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// During a refresh or while disabled, every event stays with the inner view.
		if (refreshing || !isEnabled()) return false;

		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				initY = event.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = event.getY() - initY;
				// While not dragging, each move past the slop is checked again, so a list that
				// reaches its end during a gesture can still start a pull.
				if (!dragging && Math.abs(dy) > touchSlop)
				{
					if (dy > 0 && pullHeader != null && !refreshableView.canScrollVertically(-1))
					{
						dragging = true;
						refreshType = 1;
					}
					else if (dy < 0 && pullFooter != null && !refreshableView.canScrollVertically(1))
					{
						dragging = true;
						refreshType = 2;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
		}
		// Returning true takes the rest of the gesture, so later events go to onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Gestures that are not drags get LinearLayout's normal handling.
		if (!dragging) return super.onTouchEvent(event);

		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_MOVE:
				pull(event.getY() - initY);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				release();
				break;
		}
		// Every event of a drag is consumed.
		return true;
	}

	/**
	 * 按手指移动距离拉出头部（下拉）或底部（上拉）
	 */
	void pull(float dy)
	{
		LoadingLayout layout = refreshType == 1 ? pullHeader : pullFooter;
		int size = refreshType == 1 ? headerHeight : footerHeight;
		// Example: a finger 150 px below initY on a pull down gives scroll round(-150 / 2) = -75;
		// with a header 60 px high, 75 >= 60 shows the release label. The clamp keeps the layout
		// from scrolling the other way when the finger goes past initY.
		int scroll = refreshType == 1 ? Math.round(Math.min(-dy, 0) / FRICTION) : Math.round(Math.max(-dy, 0) / FRICTION);
		scrollTo(0, scroll);
		if (Math.abs(scroll) >= size) layout.releaseToRefresh();
		else layout.pullToRefresh();
	}

	/**
	 * 松开：拉出超过头部/底部高度时开始刷新，否则收回
	 */
	void release()
	{
		LoadingLayout layout = refreshType == 1 ? pullHeader : pullFooter;
		int size = refreshType == 1 ? headerHeight : footerHeight;
		// The size check stops a zero-height side from refreshing. Continuing the example, a
		// scroll of -75 against a 60 px header starts a refresh and settles at -60, which keeps
		// the whole header in view while loading.
		if (size > 0 && Math.abs(getScrollY()) >= size)
		{
			refreshing = true;
			layout.refreshing();
			scrollTo(0, refreshType == 1 ? -size : size);
			if (onRefreshListener != null) onRefreshListener.onRefresh();
		}
		else
		{
			// Short of the threshold, the layout goes back to its pull label and scrolls back.
			layout.reset();
			scrollTo(0, 0);
		}
	}

	/**
	 * 刷新监听
	 */
	public interface OnRefreshListener
	{
		void onRefresh();
	}

	/**
	 * 可刷新视图设置空视图的方法
	 */
	public interface EmptyViewMethodAccessor
	{
		void setEmptyView(View emptyView);

		void setEmptyViewInternal(View emptyView);
	}

	/**
	 * 头部和底部：显示拉动、释放、刷新中的文字
	 */
	public static abstract class LoadingLayout extends FrameLayout
	{

		static final int STATE_PULL = 0;
		static final int STATE_RELEASE = 1;
		static final int STATE_REFRESHING = 2;

		TextView textLabel;

		String pullLabel;
		String refreshingLabel;
		String releasedLabel;

		/**
		 * One of the three STATE_ values; updateLabel picks the text from it.
		 */
		int state = STATE_PULL;

		LoadingLayout(Context context, int layout, int pullLabelRes)
		{
			super(context);
			LayoutInflater.from(context).inflate(layout, this);
			textLabel = (TextView) findViewById(R.id.pull_refresh_label_dalvoro);
			// Header and footer differ only in layout and pull label; the refreshing and release
			// labels use shared strings.
			pullLabel = context.getString(pullLabelRes);
			refreshingLabel = context.getString(R.string.string_refreshing_dalvoro);
			releasedLabel = context.getString(R.string.string_release_dalvoro);
		}

		public void setPullLabel(String pullLabel)
		{
			this.pullLabel = pullLabel;
			// Each setter updates the label at once, so the change shows in the current state.
			updateLabel();
		}

		public void setRefreshingLabel(String refreshingLabel)
		{
			this.refreshingLabel = refreshingLabel;
			updateLabel();
		}

		public void setReleasedLabel(String releasedLabel)
		{
			this.releasedLabel = releasedLabel;
			updateLabel();
		}

		public void setTextLabelColor(int color)
		{
			textLabel.setTextColor(color);
		}

		/**
		 * @param size
		 *            像素
		 */
		public void setTextLabelSize(float size)
		{
			// Size in raw pixels, not scaled by the user's font setting.
			textLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}

		void pullToRefresh()
		{
			setState(STATE_PULL);
		}

		void releaseToRefresh()
		{
			setState(STATE_RELEASE);
		}

		void refreshing()
		{
			setState(STATE_REFRESHING);
		}

		void reset()
		{
			// Same state as pullToRefresh; used when a pull is dropped or a refresh ends.
			setState(STATE_PULL);
		}

		void setState(int state)
		{
			this.state = state;
			updateLabel();
		}

		void updateLabel()
		{
			textLabel.setText(state == STATE_REFRESHING ? refreshingLabel : state == STATE_RELEASE ? releasedLabel : pullLabel);
		}

	}

	/**
	 * 头部：另外显示最后刷新时间
	 */
	public static class LoadingLayoutHeader extends LoadingLayout
	{

		TextView textDate;

		// 最后刷新时间的格式（String.format），为 null 时不显示时间
		String refreshedDatePattern;

		/**
		 * Time of the last refreshed call; it is null until then, which keeps the date hidden.
		 */
		Date refreshedDate;

		public LoadingLayoutHeader(Context context)
		{
			super(context, R.layout.pull_refresh_header_dalvoro, R.string.string_pull_down_dalvoro);
			textDate = (TextView) findViewById(R.id.pull_refresh_date_dalvoro);
		}

		/**
		 * @param pattern
		 *            String.format 格式，参数为最后刷新时间，如 "最后更新时间:%1Tm-%&lt;Td %&lt;TH:%&lt;TM"
		 */
		public void setRefreshedDatePattern(String pattern)
		{
			this.refreshedDatePattern = pattern;
			updateDate();
		}

		public void setTextDateColor(int color)
		{
			textDate.setTextColor(color);
		}

		public void setTextDateSize(float size)
		{
			textDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}

		/**
		 * 刷新完成：记下时间
		 */
		void refreshed()
		{
			// Recorded on every completion, after which the label returns to the pull text.
			refreshedDate = new Date();
			updateDate();
			reset();
		}

		void updateDate()
		{
			if (refreshedDatePattern == null || refreshedDate == null)
			{
				textDate.setVisibility(View.GONE);
				return;
			}
			// The Date is the only format argument passed to the pattern.
			textDate.setText(String.format(refreshedDatePattern, refreshedDate));
			textDate.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 底部：刷新中显示进度
	 */
	public static class LoadingLayoutFooter extends LoadingLayout
	{

		View progress;

		public LoadingLayoutFooter(Context context)
		{
			super(context, R.layout.pull_refresh_footer_dalvoro, R.string.string_pull_up_dalvoro);
			progress = findViewById(R.id.pull_refresh_progress_dalvoro);
		}

		@Override
		void setState(int state)
		{
			super.setState(state);
			// The progress indicator shows only in the refreshing state, whichever path set that
			// state.
			progress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		}

	}

}
