/*
 * A pull-to-refresh container whose scrolling content is an ExpandableListView. initializingView
 * gives the pull header, the footer and the loading, empty and error text views fixed labels,
 * colours and sizes. When a header exists it also installs a scroll listener that drives a
 * MyViewProgressBar in the header and routes refresh requests to the adapter by refresh type.
 * createRefreshableView supplies the inner ViewListViewPullRefresh, whose InternalListView passes
 * setEmptyView calls to that wrapper.
 */
package com.pelnovel.pricelessbook.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.pelnovel.pricelessbook.R;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.util.UtilView;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.view.ViewLinearLayoutPullRefresh;

public class MyViewFrameLayoutPullRefreshExpandableListView extends
		ViewFrameLayoutPullRefreshListView {

	/**
	 * Stays null when there is no pull header; showLoadingContent checks for that.
	 */
	MyOnScrollChangedListener mListener;
	public MyViewFrameLayoutPullRefreshExpandableListView(Context context) {
		super(context);
	}

	public MyViewFrameLayoutPullRefreshExpandableListView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public MyViewFrameLayoutPullRefreshExpandableListView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 初始化控件
	 */
	@Override
	protected void initializingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super.initializingView(context, attrs, defStyleAttr);
		UtilView mView = new UtilView();
		UtilTextSpan mTextSpan = new UtilTextSpan();
		// Pixel sizes of the sp_14, sp_12 and sp_10 dimensions, cast to float for the text size
		// setters.
		float textBig = getResources().getDimensionPixelSize(R.dimen.sp_14);
		float textNormal = getResources().getDimensionPixelSize(R.dimen.sp_12);
		float textSmall = getResources().getDimensionPixelSize(R.dimen.sp_10);
		int backgroundColor = getResources().getColor(R.color.color_text_gray);
		int backgroundColor2 = getResources().getColor(R.color.color_text_white);
		int backgroupColor11 = getResources().getColor(R.color.color_backgroup_black_transparent_msg);
		
		ViewLinearLayoutPullRefresh.LoadingLayoutHeader loadingHeader = getPullRefreshView().getPullHeader();
		if( loadingHeader != null ){
			loadingHeader.setPullLabel("下拉刷新");
			loadingHeader.setRefreshingLabel("加载中");
			loadingHeader.setReleasedLabel("释放刷新");
			loadingHeader.setTextLabelColor( backgroundColor );
			loadingHeader.setTextLabelSize( textNormal );
			// A java.util.Formatter date pattern in which %< reuses the same date argument, giving
			// month-day hour:minute after the label.
			loadingHeader.setRefreshedDatePattern("最后更新时间:%1Tm-%<Td %<TH:%<TM");
			loadingHeader.setTextDateColor( backgroundColor );
			loadingHeader.setTextDateSize(textSmall);
		}
		ViewLinearLayoutPullRefresh.LoadingLayoutFooter loadingFooter = getPullRefreshView().getPullFooter();
		if( loadingFooter != null ){
			loadingFooter.setPullLabel( "上拉加载更多" );
			loadingFooter.setRefreshingLabel( "加载中" );
			loadingFooter.setReleasedLabel( "释放加载" );
			loadingFooter.setTextLabelColor( backgroundColor );
			loadingFooter.setTextLabelSize( textNormal );
		}
		
		mTextSpan.setText( getTextLoading() , "正在加载,请稍后...");
		mTextSpan.setTextSize( getTextLoading() , textBig );
		mTextSpan.setTextColor( getTextLoading() , backgroundColor );
		
		mTextSpan.setText( getTextLoadingMore() , "加载更多数据...");
		mTextSpan.setTextSize( getTextLoadingMore() , textNormal );
		mTextSpan.setTextColor( getTextLoadingMore() , backgroundColor );
		
		mTextSpan.setText( getTextEmpty() , "还没有数据哟");
		mTextSpan.setTextSize( getTextEmpty() , textBig );
		mTextSpan.setTextColor( getTextEmpty() , backgroundColor );
		
		mTextSpan.setText( getTextErrorMessage() , "网络连接失败,点击页面重试");
		mTextSpan.setTextSize( getTextErrorMessage() , textBig );
		mTextSpan.setTextColor( getTextErrorMessage() , backgroundColor );
		
		mTextSpan.setText( getTextErrorConnect() , "无网络访问 检查网络设置");
		mTextSpan.setTextSize( getTextErrorConnect() , textBig );
		// Only the no-network text is white instead of gray, shown on the dark translucent
		// background set below.
		mTextSpan.setTextColor( getTextErrorConnect() , backgroundColor2 );
		
		mView.setBackgroundColor( getLinearErrorConnect() , backgroupColor11);
		
		// Only created when a header exists, because the listener's constructor reads the header
		// and its progress bar.
		if( loadingHeader != null ){
			// Stored both in the inherited scrollChangedListener field and in mListener, which
			// gives typed access to the progress bar. Building it registers the refresh listener
			// and calls setRefreshing.
			scrollChangedListener = mListener = new MyOnScrollChangedListener();
		}
	}
	
	@Override
	public void showLoadingContent() {
		if( mListener != null ){
			// Disables the pull-up state of the header progress bar before the base class shows
			// the loading content.
			mListener.progressBar.setPullUpAble( false );
		}
		super.showLoadingContent();
	}
	
	@Override
	protected ViewLinearLayoutPullRefresh createRefreshableView(Context context, AttributeSet attrs) {
		return new ViewListViewPullRefresh(context, attrs);
	}
	/*
	 * 滑动事件
	 */
	class MyOnScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener{
		
		ViewLinearLayoutPullRefresh pullRefresh;
		ViewLinearLayoutPullRefresh.LoadingLayoutHeader headerLayout;
		MyViewProgressBar progressBar;
		
		/**
		 * Needs a non-null header containing pull_to_refresh_progress_me, or the cast and later
		 * calls fail.
		 */
		public MyOnScrollChangedListener(){
			pullRefresh = getPullRefreshView();
			headerLayout = pullRefresh.getPullHeader();
			progressBar = (MyViewProgressBar)headerLayout.findViewById(R.id.pull_to_refresh_progress_me);
			pullRefresh.setOnRefreshListener( new ViewLinearLayoutPullRefresh.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Each refresh switches the bar from pull-tracking to spinning before the
					// adapter is asked for data; every branch skips the call when no adapter is
					// set.
					progressBar.setPullUpAble( false );
					progressBar.startRotateAnimation();
					switch ( pullRefresh.getRefreshType() ) {
					case 1: // pulled down: reload the first page
						if( getPullRefreshAdapter() != null ){
							getPullRefreshAdapter().loadingFirstPageData();
						}
						break;
					case 2: // pulled up: load the next page
						if( getPullRefreshAdapter() != null ){
							getPullRefreshAdapter().loadingNextPageData();
						}
						break;
					default:
						if( getPullRefreshAdapter() != null ){
							getPullRefreshAdapter().reLoadingPageData();
						}
						break;
					}
				}
			});
			pullRefresh.setRefreshing();
		}
		
		@Override
		public void onScrollChanged() {
			// While refreshing, pull tracking stays off and the rotation is left alone.
			if( pullRefresh.isRefreshing() ){
				progressBar.setPullUpAble( false );
				return;
			}
			// At scroll 0, pull tracking is enabled again only if the header's hit rectangle is
			// visible within the pull view.
			if( pullRefresh.getScrollY() == 0 ){
				Rect r = new Rect();
				headerLayout.getHitRect(r);
				if (pullRefresh.getLocalVisibleRect(r)) {
					progressBar.setPullUpAble( true );
				}
				return;
			}
			// With a header height of 100, scrollY -40 gives distance 60 and 0.6, and scrollY 20
			// gives 1.2. Any scrollY of -100 or less gives a distance below 1 and passes 0.
			int distance = headerLayout.getMeasuredHeight() + pullRefresh.getScrollY();
			if (distance < 1) {
				progressBar.pullUpDegrees( 0 );
				return;
			}
			float degrees = (float)distance / (float)headerLayout.getMeasuredHeight();
			progressBar.pullUpDegrees( degrees );
		}
		
	}
			
	/*
	 * 基础ExpandableListView
	 */
	public class ViewListViewPullRefresh extends
			ViewLinearLayoutPullRefresh<ExpandableListView> {
		
		RelativeLayout loadFinishView;
		
		public ViewListViewPullRefresh(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public ViewListViewPullRefresh(Context context,int forceMode) {
			super(context, forceMode);
		}
		
		public ViewListViewPullRefresh(Context context) {
			super(context);
		}
		
		@Override
		protected ExpandableListView createRefreshableView(Context context,AttributeSet attrs) {
			// The list is given the fixed id R.id.ListView.
			ExpandableListView refreshableView = new InternalListView(context, attrs);
			refreshableView.setId(R.id.ListView);
			return refreshableView;
		}

		/**
		 * setEmptyView is passed to the wrapper, and setEmptyViewInternal reaches
		 * ExpandableListView's own method. This lets the wrapper place the empty view and then
		 * attach it to the list without recursing back into itself.
		 */
		class InternalListView extends ExpandableListView implements
				ViewLinearLayoutPullRefresh.EmptyViewMethodAccessor {
			
			public InternalListView(Context context, AttributeSet attrs) {
				super(context, attrs);
			}
			
			@Override
			public ContextMenu.ContextMenuInfo getContextMenuInfo() {
				return super.getContextMenuInfo();
			}

			@Override
			public void setEmptyView(View emptyView) {
				ViewListViewPullRefresh.this.setEmptyView(emptyView);
			}

			@Override
			public void setEmptyViewInternal(View emptyView) {
				super.setEmptyView(emptyView);
			}


		}
	}

}
