/*
 * Inflates a two-image indicator: a background image that pullUpDegrees scales down and an
 * indicator image that spins in an endless 800 ms linear rotation. The spin is started on layout,
 * on attach, on theme change when visible, and when the view itself becomes visible. It stops on
 * detach, when the view becomes hidden, and when scaling is applied. A single animation reference
 * guards both start and stop. The pullUpAble flag, set by the pull-refresh list views, decides
 * whether scroll-driven scaling happens at all.
 */
package com.pelnovel.pricelessbook.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.pelnovel.pricelessbook.R;
import com.rey.material.app.ThemeManager;
import com.rey.material.widget.FrameLayout;

public class MyViewProgressBar extends FrameLayout {
  ImageView background;
  ImageView indicator;

  /**
   * Both constructors inflate the layout and bind background and indicator.
   */
  public MyViewProgressBar(Context context) {
    this(context, null);
  }

  public MyViewProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);

    LayoutInflater.from(context).inflate(R.layout.myview_progress_bar, this);

    background = (ImageView) findViewById(R.id.ProgressBackground);
    indicator = (ImageView) findViewById(R.id.ProgressIndicator);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    startRotateAnimation();
  }

  @Override
  public void onThemeChanged(ThemeManager.OnThemeChangedEvent event) {
    super.onThemeChanged(event);

    if(getVisibility() == View.VISIBLE){
      startRotateAnimation();
    }
  }

  @Override
  protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);

    // Visibility changes reported for ancestors are ignored; only this view's own visibility
    // starts or stops the spin.
    if(changedView != this) {
      return;
    }

    if (visibility == View.GONE || visibility == View.INVISIBLE) {
      endRotateAnimation();
    }else{
      startRotateAnimation();
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    if(getVisibility() == View.VISIBLE){
      startRotateAnimation();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    endRotateAnimation();

    super.onDetachedFromWindow();
  }

  public void setPullUpAble(boolean pAble){
    this.pullUpAble = pAble;
  }

  /**
   * Starts true, so scaling works until a caller disables it.
   */
  boolean pullUpAble = true;

  private Animation rotateAnimationBegin;
  public void startRotateAnimation() {
    // The null check means a second start keeps the running animation; without it every layout
    // pass, which calls this, would restart the rotation.
    if (rotateAnimationBegin == null) {
      // Pivots at half width and half height rotate the indicator about its center; ending at 359
      // rather than 360 keeps the restart frame at 0 from repeating the last one.
      rotateAnimationBegin = new RotateAnimation(0.0f, 359.0f,
          Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
          0.5f);

      rotateAnimationBegin.setDuration(800);
      rotateAnimationBegin.setFillAfter(true);

      rotateAnimationBegin.setRepeatMode(Animation.RESTART);
      rotateAnimationBegin.setRepeatCount(Animation.INFINITE);

      rotateAnimationBegin.setInterpolator(new LinearInterpolator());

      indicator.startAnimation(rotateAnimationBegin);
      indicator.setVisibility(View.VISIBLE);
    }
  }

  public void endRotateAnimation() {
    if (rotateAnimationBegin != null) {
      indicator.clearAnimation();
      indicator.setVisibility(View.INVISIBLE);

      // Clearing the reference lets the next start build and run a fresh animation.
      rotateAnimationBegin = null;
    }
  }

  public void pullUpDegrees(float pDegrees){
    if(!pullUpAble){
      return;
    }

    // Applying a scale stops the spinner first.
    endRotateAnimation();

    // Example: pDegrees 0.6 scales the background to 0.4 on both axes; 0 restores full size.
    background.setScaleX(1 - pDegrees);
    background.setScaleY(1 - pDegrees);
  }
}
