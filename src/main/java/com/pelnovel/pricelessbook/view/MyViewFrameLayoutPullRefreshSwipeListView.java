/*
 * Customizes a framework pull-to-refresh swipe list view in the same way as its pinned-section
 * counterpart: the header, footer and status texts get Chinese labels, sizes and colors, and an
 * inner listener ties pull progress and refresh to the header's progress bar. Scroll events scale
 * that bar's background according to header exposure, and a refresh disables the scaling, starts
 * the spinner and asks the adapter for data by refresh type. Here showLoadingContent is not
 * overridden. Instead a public init method disables scaling and then calls the base
 * showLoadingContent, so calling showLoadingContent directly leaves scaling unchanged.
 */
package com.pelnovel.pricelessbook.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.pelnovel.pricelessbook.R;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.util.UtilView;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefreshSwipeListView;
import com.dalvoro.framework.view.ViewLinearLayoutPullRefresh;

public class MyViewFrameLayoutPullRefreshSwipeListView extends ViewFrameLayoutPullRefreshSwipeListView {

  public MyViewFrameLayoutPullRefreshSwipeListView(Context pAppContext) {
    super(pAppContext);
  }

  public MyViewFrameLayoutPullRefreshSwipeListView(Context pContext, AttributeSet pAttrs) {
    super(pContext, pAttrs);
  }

  public MyViewFrameLayoutPullRefreshSwipeListView(Context pContext, AttributeSet pAttrs, int pDefStyle){
    super(pContext, pAttrs, pDefStyle);
  }

  /**
   * Null when the pull view has no header, so init checks it before use.
   */
  MyOnScrollChangedListener mListener;

  @Override
  protected void initializingView(Context pContext, AttributeSet pAttrs, int pDefStyle) {
    super.initializingView(pContext, pAttrs, pDefStyle);

    UtilView vUtilView = new UtilView();
    UtilTextSpan vUtilTextSpan = new UtilTextSpan();

    // Whole-pixel sizes from the three sp dimensions, widened to float for the text setters.
    float vTextSizeLarge = getResources().getDimensionPixelSize(R.dimen.sp_14);
    float vTextSizeMedium = getResources().getDimensionPixelSize(R.dimen.sp_12);
    float vTextSizeSmall = getResources().getDimensionPixelSize(R.dimen.sp_10);

    int vTextColorGray = getResources().getColor(R.color.color_text_gray);
    int vTextColorWhite = getResources().getColor(R.color.color_text_white);

    int vColorBlackTransparent = getResources().getColor(R.color.color_backgroup_black_transparent_msg);

    // A missing header skips its labels and date style and, below, the listener as well.
    ViewLinearLayoutPullRefresh.LoadingLayoutHeader headerLayout = getPullRefreshView().getPullHeader();
    if (headerLayout != null) {
      headerLayout.setPullLabel("下拉刷新");
      headerLayout.setRefreshingLabel("加载中");
      headerLayout.setReleasedLabel("释放刷新");
      headerLayout.setTextLabelColor(vTextColorGray);
      headerLayout.setTextLabelSize(vTextSizeMedium);
      // Formatter pattern in which %1 names the first argument and each %< repeats it, so one date
      // fills month, day, hour and minute.
      headerLayout.setRefreshedDatePattern("最后更新时间:%1Tm-%<Td %<TH:%<TM");
      headerLayout.setTextDateColor(vTextColorGray);
      headerLayout.setTextDateSize(vTextSizeSmall);
    }

    // The footer gets labels and label styling only, with its own null guard.
    ViewLinearLayoutPullRefresh.LoadingLayoutFooter footerLayout = getPullRefreshView().getPullFooter();
    if (footerLayout != null) {
      footerLayout.setPullLabel("上拉加载更多");
      footerLayout.setRefreshingLabel("加载中");
      footerLayout.setReleasedLabel("释放加载");
      footerLayout.setTextLabelColor(vTextColorGray);
      footerLayout.setTextLabelSize(vTextSizeMedium);
    }

    // Large gray text for loading, empty and error messages, medium for loading-more; the
    // connection-error text alone is white, and the connection-error panel is given a translucent
    // black background.
    vUtilTextSpan.setText(getTextLoading(), "正在加载,请稍后...");
    vUtilTextSpan.setTextSize(getTextLoading(), vTextSizeLarge);
    vUtilTextSpan.setTextColor(getTextLoading(), vTextColorGray);

    vUtilTextSpan.setText(getTextLoadingMore(), "加载更多数据...");
    vUtilTextSpan.setTextSize(getTextLoadingMore(), vTextSizeMedium);
    vUtilTextSpan.setTextColor(getTextLoadingMore(), vTextColorGray);

    vUtilTextSpan.setText(getTextEmpty(), "还没有数据哟");
    vUtilTextSpan.setTextSize(getTextEmpty(), vTextSizeLarge);
    vUtilTextSpan.setTextColor(getTextEmpty(), vTextColorGray);

    vUtilTextSpan.setText(getTextErrorMessage(), "网络连接失败,点击页面重试");
    vUtilTextSpan.setTextSize(getTextErrorMessage(), vTextSizeLarge);
    vUtilTextSpan.setTextColor(getTextErrorMessage(), vTextColorGray);

    vUtilTextSpan.setText(getTextErrorConnect(), "无网络访问 检查网络设置");
    vUtilTextSpan.setTextSize(getTextErrorConnect(), vTextSizeLarge);
    vUtilTextSpan.setTextColor(getTextErrorConnect(), vTextColorWhite);

    vUtilView.setBackgroundColor(getLinearErrorConnect(), vColorBlackTransparent);

    // Created only with a header present, because the listener's field initializers read the
    // header and its progress bar. Otherwise mListener stays null.
    if (headerLayout != null) {
      // Stored both in the inherited scrollChangedListener field and in mListener, so init can
      // reach the progress bar.
      scrollChangedListener = mListener = new MyOnScrollChangedListener();
    }
  }

  /**
   * Turns scaling off before the base showLoadingContent; with no listener it only shows the
   * loading content.
   */
  public void init() {
    if(mListener != null){
      mListener.progressBar.setPullUpAble(false);
    }

    super.showLoadingContent();
  }

  /**
   * Construction resolves the pull view, header and the progress bar by id in field order, then
   * replaces the pull view's refresh listener.
   */
  class MyOnScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {

    ViewLinearLayoutPullRefresh pullRefresh = MyViewFrameLayoutPullRefreshSwipeListView.this.getPullRefreshView();
    ViewLinearLayoutPullRefresh.LoadingLayoutHeader headerLayout = pullRefresh.getPullHeader();
    MyViewProgressBar progressBar = (MyViewProgressBar) headerLayout.findViewById(R.id.pull_to_refresh_progress_me);

    public MyOnScrollChangedListener() {
      pullRefresh.setOnRefreshListener(new ViewLinearLayoutPullRefresh.OnRefreshListener() {
        @Override
        public void onRefresh() {
          // The spinner starts before the adapter is asked for data.
          progressBar.setPullUpAble(false);
          progressBar.startRotateAnimation();

          // 1 loads the first page, 2 the next page, anything else reloads; no adapter means no
          // request.
          switch (pullRefresh.getRefreshType()){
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
      // A running refresh keeps scaling disabled and skips the position checks.
      if(pullRefresh.isRefreshing()){
        progressBar.setPullUpAble(false);
        return;
      }

      // Scaling is re-enabled only here, at scrollY 0 and only when the header's hit rectangle is
      // still visible in the pull view.
      if(pullRefresh.getScrollY() == 0) {
        Rect nRect = new Rect();
        headerLayout.getHitRect(nRect);

        if(pullRefresh.getLocalVisibleRect(nRect)){
          progressBar.setPullUpAble(true);
        }

        return;
      }

      // With an 80 px header and scrollY -20, vHeight is 60 and the ratio 0.75, so the background
      // shrinks to 0.25; at scrollY -80 vHeight is 0 and full size returns.
      int vHeight = headerLayout.getMeasuredHeight() + pullRefresh.getScrollY();

      if(vHeight < 1){
        progressBar.pullUpDegrees(0f);
        return;
      }

      progressBar.pullUpDegrees(vHeight / (float) headerLayout.getMeasuredHeight());

    }
  }
}
