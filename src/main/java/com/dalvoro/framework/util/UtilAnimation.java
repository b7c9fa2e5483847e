/*
 * Slides a view vertically by its own height to show or hide it: each public method picks a start
 * offset, an end offset and a final visibility, and one shared helper builds the
 * TranslateAnimation, wraps the caller's listener and starts it.
 */
package com.dalvoro.framework.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 简介：动画工具类<br>
 * 功能：按视图自身高度上推、下拉地显示或隐藏视图<br>
 * 
 */
public class UtilAnimation
{

	/**
	 * 从上方滑入显示
	 * 
	 * @param view
	 *            视图
	 * @param duration
	 *            时长（毫秒）
	 * @param listener
	 *            动画监听，可为 null
	 */
	public void startPushDownShow(View view, int duration, Animation.AnimationListener listener)
	{
		startTranslate(view, duration, listener, -1f, 0f, View.VISIBLE);
	}

	/**
	 * 向上滑出隐藏
	 */
	public void startPushUpHide(View view, int duration, Animation.AnimationListener listener)
	{
		startTranslate(view, duration, listener, 0f, -1f, View.INVISIBLE);
	}

	/**
	 * 从下方滑入显示
	 */
	public void startPushUpShow(View view, int duration, Animation.AnimationListener listener)
	{
		// Positive offsets lie below the laid-out position: 1 starts one full height lower, while
		// -1 in the push-down methods starts one height higher.
		startTranslate(view, duration, listener, 1f, 0f, View.VISIBLE);
	}

	/**
	 * 向下滑出隐藏
	 */
	public void startPushDownHide(View view, int duration, Animation.AnimationListener listener)
	{
		startTranslate(view, duration, listener, 0f, 1f, View.INVISIBLE);
	}

	/**
	 * 纵向平移视图，fromY 与 toY 以视图自身高度为单位，结束时设置可见性
	 */
	void startTranslate(final View view, int duration, final Animation.AnimationListener listener, float fromY, float toY, final int endVisibility)
	{
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(duration);
		// The wrapper sets the final visibility even when the caller passes no listener, then
		// forwards each event.
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				if (listener != null) listener.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Visibility changes before the caller's onAnimationEnd runs, so that callback
				// already sees the final state; INVISIBLE keeps the view's layout space.
				view.setVisibility(endVisibility);
				if (listener != null) listener.onAnimationEnd(animation);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
				if (listener != null) listener.onAnimationRepeat(animation);
			}
		});
		// Made visible in every case, otherwise a hidden view would not draw its slide-in.
		view.setVisibility(View.VISIBLE);
		view.startAnimation(animation);
	}

}
