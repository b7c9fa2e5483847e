/*
 * Gives a plain TextView the font from CustomFontsLoader after the superclass constructor has run,
 * so it overrides any typeface the layout attributes set.
 */
package com.pelnovel.pricelessbook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelnovel.pricelessbook.util.CustomFontsLoader;

/**
 * A TextView in the app's custom typeface, set by every constructor as in FontEditText.
 */
public class MyFontTextView extends TextView {

	public MyFontTextView(Context context) {
		super(context);
		setupFont();
	}

	public MyFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupFont();
	}

	public MyFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupFont();
	}

	/**
	 * Turning font padding off removes the extra space above and below the text, so the view's
	 * bounds sit closer to the glyphs.
	 */
	void setupFont() {
		this.setTypeface(CustomFontsLoader.getTypeface(this.getContext()));
		this.setIncludeFontPadding(false);
	}
}
