/*
 * Builds styled CharSequences from plain text and applies text, size and color to TextViews,
 * ignoring null views. Span builders treat null text as empty and mark spans exclusive at both
 * ends, so text inserted at a span's edge stays unstyled.
 */
package com.dalvoro.framework.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 简介：文本样式工具类<br>
 * 功能：生成粗体、颜色、下划线样式的文本，设置文本框的文字、大小和颜色<br>
 * 
 */
public class UtilTextSpan
{

	// 上下文对象
	Context context;

	public UtilTextSpan()
	{
	}

	public UtilTextSpan(Context context)
	{
		this.context = context;
	}

	/**
	 * 整段文字使用字体样式
	 * 
	 * @param text
	 *            文字
	 * @param style
	 *            Typeface 样式，如 Typeface.BOLD
	 */
	public CharSequence genStyleSpan(CharSequence text, int style)
	{
		SpannableString span = new SpannableString(text == null ? "" : text);
		span.setSpan(new StyleSpan(style), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/**
	 * 文字中所有目标文字使用颜色
	 * 
	 * @param text
	 *            文字
	 * @param target
	 *            目标文字
	 * @param color
	 *            颜色
	 */
	public CharSequence genForegroundColorSpan(String text, String target, int color)
	{
		SpannableString span = new SpannableString(text == null ? "" : text);
		// An empty target is rejected because indexOf would keep matching at the same position and
		// the loop would never advance.
		if (text == null || target == null || target.length() == 0) return span;

		// Each search resumes after the previous match, so matches never overlap: in "aaaa" with
		// target "aa" the spans cover 0-2 and 2-4, and in "ababa" with target "aba" only 0-3 is
		// colored.
		for (int index = text.indexOf(target); index >= 0; index = text.indexOf(target, index + target.length()))
		{
			span.setSpan(new ForegroundColorSpan(color), index, index + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	/**
	 * 整段文字加下划线并使用颜色
	 */
	public CharSequence genUnderlineSpan(CharSequence text, int color)
	{
		SpannableString span = new SpannableString(text == null ? "" : text);
		span.setSpan(new UnderlineSpan(), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(color), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/**
	 * 设置文字，文本框为 null 时忽略
	 */
	public void setText(TextView view, CharSequence text)
	{
		if (view != null) view.setText(text);
	}

	/**
	 * 设置文字大小
	 * 
	 * @param size
	 *            像素
	 */
	public void setTextSize(TextView view, float size)
	{
		// The size is taken as raw pixels, not sp, so the user's font scale does not change it.
		if (view != null) view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	/**
	 * 设置文字颜色
	 */
	public void setTextColor(TextView view, int color)
	{
		if (view != null) view.setTextColor(color);
	}

}
