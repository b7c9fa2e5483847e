/*
 * Customizes a framework pull-to-refresh pinned-section list view. After the base setup it gives
 * the pull header, the pull footer and the loading, empty and error texts their Chinese labels,
 * sizes and colors, and colors the connection-error panel. When a header exists, an inner listener
 * is created. It registers the refresh callback and follows scrolling to drive the header's custom
 * progress bar. Scrolling shrinks the bar's background in step with how much of the header is
 * exposed. A refresh, or showLoadingContent, turns that scaling off.
 */
package com.pelnovel.pricelessbook.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.pelnovel.pricelessbook.R;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.util.UtilView;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefreshPinnedSectionListView;
import com.dalvoro.framework.view.ViewLinearLayoutPullRefresh;

public class MyViewFrameLayoutPullRefreshPinnedSectionListView extends ViewFrameLayoutPullRefreshPinnedSectionListView {

  public MyViewFrameLayoutPullRefreshPinnedSectionListView(Context pAppContext) {
    super(pAppContext);
  }

  public MyViewFrameLayoutPullRefreshPinnedSectionListView(Context pContext, AttributeSet pAttrs) {
    super(pContext, pAttrs);
  }

  public MyViewFrameLayoutPullRefreshPinnedSectionListView(Context pContext, AttributeSet pAttrs, int pDefStyle){
    super(pContext, pAttrs, pDefStyle);
  }

  /**
   * Set in initializingView only when a pull header exists, otherwise null, which is why
   * showLoadingContent checks it before use.
   */
  MyOnScrollChangedListener mListener;

  @Override
  protected void initializingView(Context pContext, AttributeSet pAttrs, int pDefStyle) {
    super.initializingView(pContext, pAttrs, pDefStyle);

    UtilView vUtilView = new UtilView();
    UtilTextSpan vUtilTextSpan = new UtilTextSpan();

    // getDimensionPixelSize returns whole pixels; they are widened to float for the size setters
    // below.
    float vTextSizeLarge = getResources().getDimensionPixelSize(R.dimen.sp_14);
    float vTextSizeMedium = getResources().getDimensionPixelSize(R.dimen.sp_12);
    float vTextSizeSmall = getResources().getDimensionPixelSize(R.dimen.sp_10);

    int vTextColorGray = getResources().getColor(R.color.color_text_gray);
    int vTextColorWhite = getResources().getColor(R.color.color_text_white);

    int vColorBlackTransparent = getResources().getColor(R.color.color_backgroup_black_transparent_msg);

    // The header may be null, so its labels and date style are set only inside the guard; the same
    // null check later decides whether the listener is built.
    ViewLinearLayoutPullRefresh.LoadingLayoutHeader headerLayout = getPullRefreshView().getPullHeader();
    if (headerLayout != null) {
      headerLayout.setPullLabel("下拉刷新");
      headerLayout.setRefreshingLabel("加载中");
      headerLayout.setReleasedLabel("释放刷新");
      headerLayout.setTextLabelColor(vTextColorGray);
      headerLayout.setTextLabelSize(vTextSizeMedium);
      // A java.util.Formatter pattern: %1Tm takes the month of the first argument, and each %<
      // reuses that same argument for day, hour and minute, so one date value fills all four
      // fields.
      headerLayout.setRefreshedDatePattern("最后更新时间:%1Tm-%<Td %<TH:%<TM");
      headerLayout.setTextDateColor(vTextColorGray);
      headerLayout.setTextDateSize(vTextSizeSmall);
    }

    // The footer is checked for null on its own, apart from the header, and gets no date pattern.
    ViewLinearLayoutPullRefresh.LoadingLayoutFooter footerLayout = getPullRefreshView().getPullFooter();
    if (footerLayout != null) {
      footerLayout.setPullLabel("上拉加载更多");
      footerLayout.setRefreshingLabel("加载中");
      footerLayout.setReleasedLabel("释放加载");
      footerLayout.setTextLabelColor(vTextColorGray);
      footerLayout.setTextLabelSize(vTextSizeMedium);
    }

    // Each status text gets text, size and color through UtilTextSpan; all use the large size
    // except loading-more, which uses medium, and only the connection-error text is white, while
    // getLinearErrorConnect gets a translucent black background.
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

    // The listener is created only when a header exists, because its field initializers read
    // the header and look up the progress bar in it. Without a header, mListener stays null and no
    // refresh callback is installed.
    if (headerLayout != null) {
      // One instance goes both to the inherited scrollChangedListener field and to mListener, so
      // showLoadingContent can reach its progress bar.
      scrollChangedListener = mListener = new MyOnScrollChangedListener();
    }
  }

  @Override
  public void showLoadingContent() {
    // Scaling is switched off before the base call, so scrolling while the loading content shows
    // does not shrink the bar's background.
    if(mListener != null){
      mListener.progressBar.setPullUpAble(false);
    }

    super.showLoadingContent();
  }

  /**
   * Its field initializers run on construction, resolving the pull view, its header and the
   * progress bar by id; the cast requires that id to be a MyViewProgressBar. The constructor then
   * installs the refresh callback on the pull view.
   */
  class MyOnScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {

    ViewLinearLayoutPullRefresh pullRefresh = MyViewFrameLayoutPullRefreshPinnedSectionListView.this.getPullRefreshView();
    ViewLinearLayoutPullRefresh.LoadingLayoutHeader headerLayout = pullRefresh.getPullHeader();
    MyViewProgressBar progressBar = (MyViewProgressBar) headerLayout.findViewById(R.id.pull_to_refresh_progress_me);

    public MyOnScrollChangedListener() {
      pullRefresh.setOnRefreshListener(new ViewLinearLayoutPullRefresh.OnRefreshListener() {
        @Override
        public void onRefresh() {
          // Scaling is turned off and the spinner started before any data request, so the
          // indicator turns while loading.
          progressBar.setPullUpAble(false);
          progressBar.startRotateAnimation();

          // Type 1 loads the first page, type 2 the next page, and any other value reloads; each
          // call is skipped when no adapter is set.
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
      // While refreshing, scaling stays off and the scroll position is ignored.
      if(pullRefresh.isRefreshing()){
        progressBar.setPullUpAble(false);
        return;
      }

      // At rest (scrollY 0), scaling is turned back on only if the header's hit rectangle is still
      // visible inside the pull view; this is the only place in the class that sets it to true.
      if(pullRefresh.getScrollY() == 0) {
        Rect nRect = new Rect();
        headerLayout.getHitRect(nRect);

        if(pullRefresh.getLocalVisibleRect(nRect)){
          progressBar.setPullUpAble(true);
        }

        return;
      }

      // Example: a header 100 px tall with scrollY -40 gives vHeight 60 and ratio 0.6, so the
      // background scales to 0.4; scrollY -100 or lower gives vHeight below 1 and ratio 0, which
      // restores full size.
      int vHeight = headerLayout.getMeasuredHeight() + pullRefresh.getScrollY();

      if(vHeight < 1){
        progressBar.pullUpDegrees(0f);
        return;
      }

      // The float cast keeps the fraction; integer division would give only 0 or 1.
      progressBar.pullUpDegrees(vHeight / (float) headerLayout.getMeasuredHeight());

    }
  }
}
