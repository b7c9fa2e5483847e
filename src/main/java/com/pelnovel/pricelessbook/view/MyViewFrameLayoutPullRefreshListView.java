/*
 * Styles a framework pull-to-refresh list container with this app's labels, text sizes and colors,
 * and ties its header progress bar to scrolling and refreshing. initializingView lets the base
 * class build its views and then styles the header, footer and message views. It creates
 * MyOnScrollChangedListener only when a header exists. That listener registers the refresh
 * callback that spins the bar and asks the adapter for data, and on each scroll sets the bar's
 * pull-up state or angle. showLoadingContent reaches the listener through mListener.
 */
package com.pelnovel.pricelessbook.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.pelnovel.pricelessbook.R;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.util.UtilView;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.view.ViewLinearLayoutPullRefresh;

public class MyViewFrameLayoutPullRefreshListView extends ViewFrameLayoutPullRefreshListView {
    /**
     * Holds the same instance as the inherited scrollChangedListener, and is null when the pull
     * view has no header.
     */
    MyOnScrollChangedListener mListener;

    public MyViewFrameLayoutPullRefreshListView(Context context) {
        super(context);
    }

    public MyViewFrameLayoutPullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyViewFrameLayoutPullRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initializingView(Context context, AttributeSet attrs, int defStyle) {
        // The base setup must run first, since the pull view, header, footer and message views
        // used below come from it.
        super.initializingView(context, attrs, defStyle);
        UtilView utilView = new UtilView();
        UtilTextSpan tspan = new UtilTextSpan();
        // Sizes are read as whole pixels and widened to float: sp_14 for the loading, empty and
        // error messages, sp_12 for the labels and the loading-more text, and sp_10 for the header
        // date.
        final float sizeSuperBig20 = getResources().getDimensionPixelSize(R.dimen.sp_14);
        final float sizeSuperBig18 = getResources().getDimensionPixelSize(R.dimen.sp_12);
        final float sizeSuperBig16 = getResources().getDimensionPixelSize(R.dimen.sp_10);

        final int colorTextGray = getResources().getColor(R.color.color_text_gray);
        final int colorTextWhite = getResources().getColor(R.color.color_text_white);
        final int colorBackgroundBlackTransparentMsg = getResources().getColor(R.color.color_backgroup_black_transparent_msg);

        ViewLinearLayoutPullRefresh.LoadingLayoutHeader header = this.getPullRefreshView().getPullHeader();
        if (header != null) {
            header.setPullLabel("下拉刷新");
            header.setRefreshingLabel("加载中");
            header.setReleasedLabel("释放刷新");
            header.setTextLabelColor(colorTextGray);
            header.setTextLabelSize(sizeSuperBig18);
            // The pattern takes one date argument: %1Tm prints its month, and each %< reuses that
            // argument for the day, the 24-hour hour and the minute, for example 03-07 14:05.
            header.setRefreshedDatePattern("最后更新时间:%1Tm-%<Td %<TH:%<TM");
            header.setTextDateColor(colorTextGray);
            header.setTextDateSize(sizeSuperBig16);
        }
        ViewLinearLayoutPullRefresh.LoadingLayoutFooter footer = this.getPullRefreshView().getPullFooter();
        if (footer != null) {
            footer.setPullLabel("上拉加载更多");
            footer.setRefreshingLabel("加载中");
            footer.setReleasedLabel("释放加载");
            footer.setTextLabelColor(colorTextGray);
            footer.setTextLabelSize(sizeSuperBig18);
        }

        tspan.setText(getTextLoading(), "正在加载,请稍后...");
        tspan.setTextSize(getTextLoading(), sizeSuperBig20);
        tspan.setTextColor(getTextLoading(), colorTextGray);

        tspan.setText(getTextLoadingMore(), "加载更多数据...");
        tspan.setTextSize(getTextLoadingMore(), sizeSuperBig18);
        tspan.setTextColor(getTextLoadingMore(), colorTextGray);

        tspan.setText(getTextEmpty(), "还没有数据哟");
        tspan.setTextSize(getTextEmpty(), sizeSuperBig20);
        tspan.setTextColor(getTextEmpty(), colorTextGray);

        tspan.setText(getTextErrorMessage(), "网络连接失败,点击页面重试");
        tspan.setTextSize(getTextErrorMessage(), sizeSuperBig20);
        tspan.setTextColor(getTextErrorMessage(), colorTextGray);

        tspan.setText(getTextErrorConnect(), "无网络访问 检查网络设置");
        tspan.setTextSize(getTextErrorConnect(), sizeSuperBig20);
        tspan.setTextColor(getTextErrorConnect(), colorTextWhite);
        utilView.setBackgroundColor(getLinearErrorConnect(), colorBackgroundBlackTransparentMsg);

        // 滑动事件
        if(header != null) {
            // Created only when there is a header, because the listener's fields call
            // findViewById on it and would throw on null. Without a header, mListener stays null
            // and no refresh listener is set here.
            scrollChangedListener = mListener = new MyOnScrollChangedListener();
        }
    }

    /**
     * 监听滚动
     */
    class MyOnScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
        /**
         * Field initializers run in order before the constructor body, so headerLayout can read
         * pullRefresh and the refresh callback can capture progressBar.
         */
        ViewLinearLayoutPullRefresh pullRefresh = getPullRefreshView();
        ViewLinearLayoutPullRefresh.LoadingLayoutHeader headerLayout = pullRefresh.getPullHeader();
        MyViewProgressBar progressBar = (MyViewProgressBar) headerLayout.findViewById(R.id.pull_to_refresh_progress_me);

        public MyOnScrollChangedListener() {
            super();
            pullRefresh.setOnRefreshListener(new ViewLinearLayoutPullRefresh.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    progressBar.setPullUpAble(false);
                    progressBar.startRotateAnimation();
                    // Type 1 loads the first page, 2 loads the next page and any other value
                    // reloads. With no adapter nothing loads, though the bar has already been set
                    // spinning.
                    switch (pullRefresh.getRefreshType()) {
                        case 1:
                            if(getPullRefreshAdapter() != null){
                                getPullRefreshAdapter().loadingFirstPageData();
                            }
                            break;
                        case 2:
                            if(getPullRefreshAdapter() != null){
                                getPullRefreshAdapter().loadingNextPageData();
                            }
                            break;
                        default:
                            if(getPullRefreshAdapter() != null){
                                getPullRefreshAdapter().reLoadingPageData();
                            }
                            break;
                    }
                }
            });
        }

        @Override
        public void onScrollChanged() {
            // While refreshing, pull-up stays off. At scroll 0 it is turned back on only if
            // getLocalVisibleRect finds the pull view visible. Any other offset updates the bar's
            // angle.
            if (pullRefresh.isRefreshing()) {
                progressBar.setPullUpAble(false);
            }else if (pullRefresh.getScrollY() == 0) {
                Rect rect = new Rect();
                headerLayout.getHitRect(rect);
                if (pullRefresh.getLocalVisibleRect(rect)) {
                    progressBar.setPullUpAble(true);
                }
            } else {
                //下拉的百分比
                int scrollY = pullRefresh.getScrollY() + headerLayout.getMeasuredHeight();
                // With a header height of 100, a getScrollY of -40 gives 60 and a scale of 0.6. A
                // getScrollY of -100 or less gives 0 or below, so the angle is 0. A getScrollY of
                // 30 gives a scale of 1.3, with no upper clamp.
                if (scrollY < 1) {
                    progressBar.pullUpDegrees(0);
                } else {
                    // The float cast keeps the fraction; integer division of 60 by 100 would give
                    // 0.
                    float scale = (float) scrollY / headerLayout.getMeasuredHeight();
                    progressBar.pullUpDegrees(scale);
                }
            }
        }
    }

    /**
     * 显示加载中页面
     */
    @Override
    public void showLoadingContent() {
        // mListener is null without a header, and the pull-up flag is cleared before the base
        // class shows the loading page.
        if(mListener != null){
            mListener.progressBar.setPullUpAble(false);
        }
        super.showLoadingContent();
    }
}
