/*
 * Lets the ScrollView's first child be dragged past the top or bottom edge at half the finger
 * distance by moving the child's translationY. When the finger lifts or the gesture is cancelled,
 * the child animates back to 0. lastY is shared by interception and touch handling, so each move
 * is measured from the last position seen.
 */
package com.dalvoro.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 简介：可拉伸的滚动视图<br>
 * 功能：滚动到顶端或底端后继续拖动时内容随手指拉伸，松开后弹回<br>
 * 
 */
public class ViewFrameLayoutStretch extends ScrollView
{

	// 拉伸距离与手指移动距离之比
	static final float STRETCH = 0.5f;

	// 弹回时长（毫秒）
	static final int BACK_DURATION = 200;

	float lastY;

	public ViewFrameLayoutStretch(Context context)
	{
		super(context);
	}

	public ViewFrameLayoutStretch(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * 滚动到顶部
	 */
	public void scrollToTop()
	{
		scrollTo(0, 0);
	}

	/**
	 * 平滑滚动到顶部
	 */
	public void smoothScrollToTop()
	{
		smoothScrollTo(0, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			// A child may take the DOWN event so that it never reaches onTouchEvent, so the start
			// position is also recorded here.
			lastY = event.getY();
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		View content = getChildCount() > 0 ? getChildAt(0) : null;
		// With no child there is nothing to stretch.
		if (content == null) return super.onTouchEvent(event);

		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Example: a 40 px move down at the top gives dy 20 and translation 20; a later 60
				// px move up gives dy -30, and max(0, 20 - 30) = 0 stops at rest instead of
				// crossing to a bottom stretch.
				float dy = (event.getY() - lastY) * STRETCH;
				lastY = event.getY();
				float stretch = content.getTranslationY();
				// Pulled down at the top, or up at the bottom: the content follows the finger.
				if (stretch > 0 || (stretch == 0 && dy > 0 && !canScrollVertically(-1)))
				{
					content.setTranslationY(Math.max(0, stretch + dy));
					// Consuming the move keeps the ScrollView from also scrolling while the child
					// is stretched.
					return true;
				}
				if (stretch < 0 || (stretch == 0 && dy < 0 && !canScrollVertically(1)))
				{
					content.setTranslationY(Math.min(0, stretch + dy));
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (content.getTranslationY() != 0)
				{
					content.animate().translationY(0).setDuration(BACK_DURATION).start();
				}
				break;
		}
		return super.onTouchEvent(event);
	}

}
