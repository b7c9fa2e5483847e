/*
 * Builds a top toolbar whose subclass supplies the content views. It then forwards clicks on the
 * left button, title and right button to the first context in the wrapper chain that implements
 * ViewTopToolBarOnclickEvent. Binding looks the three views up by id and skips any that are
 * absent, so content must exist before it runs.
 */
package com.dalvoro.framework.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pelnovel.pricelessbook.R;

/**
 * 简介：顶部工具栏<br>
 * 功能：子类在 constructContent 中放入内容；左按钮、标题、右按钮的点击交给所在界面的 ViewTopToolBarOnclickEvent<br>
 * 
 */
public class ViewTopToolBar extends FrameLayout
{

	public ViewTopToolBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Must run before bindingEvent, since the views to bind exist only after the subclass adds
		// them here.
		constructContent(context, attrs);
		bindingEvent();
	}

	/**
	 * 构造内容，子类放入含 view_model_toptoolbar_*_dalvoro 视图的布局
	 */
	protected void constructContent(Context context, AttributeSet attrs)
	{
	}

	/**
	 * 把按钮和标题的点击交给界面
	 */
	void bindingEvent()
	{
		final ViewTopToolBarOnclickEvent event = findOnclickEvent(getContext());
		// With no receiver anywhere in the context chain, no listeners are set at all.
		if (event == null) return;

		View back = findViewById(R.id.view_model_toptoolbar_button_left_dalvoro);
		if (back != null) back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				event.toolbarBackOnclick(v);
			}
		});
		View title = findViewById(R.id.view_model_toptoolbar_title_dalvoro);
		if (title != null) title.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				event.toolbarTitleOnclick(v);
			}
		});
		View forward = findViewById(R.id.view_model_toptoolbar_button_right_dalvoro);
		if (forward != null) forward.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				event.toolbarForwardOnclick(v);
			}
		});
	}

	/**
	 * 在上下文及其包装的上下文中查找点击事件的接收者
	 */
	static ViewTopToolBarOnclickEvent findOnclickEvent(Context context)
	{
		// Walks from the given context through each ContextWrapper's base context and stops at the
		// first one that is not a wrapper. An activity implementing the interface is still found
		// when the view was inflated with a wrapping context, such as a themed one.
		for (Context c = context; c != null; c = c instanceof ContextWrapper ? ((ContextWrapper) c).getBaseContext() : null)
		{
			if (c instanceof ViewTopToolBarOnclickEvent) return (ViewTopToolBarOnclickEvent) c;
		}
		return null;
	}

	/**
	 * 工具栏点击事件
	 */
	public interface ViewTopToolBarOnclickEvent
	{
		void toolbarTitleOnclick(View v);

		void toolbarBackOnclick(View v);

		void toolbarForwardOnclick(View v);
	}

}
