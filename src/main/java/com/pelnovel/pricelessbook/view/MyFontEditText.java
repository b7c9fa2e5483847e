package com.pelnovel.pricelessbook.view;

import android.content.Context;
import android.util.AttributeSet;

import com.pelnovel.pricelessbook.util.CustomFontsLoader;
import com.rey.material.widget.EditText;

/**
 * A rey material EditText in the app's custom typeface. It must stay a rey EditText: the input
 * dialog casts the same view to both classes.
 */
public class MyFontEditText extends EditText {

	public MyFontEditText(Context context) {
		super(context);
		setupFont();
	}

	public MyFontEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupFont();
	}

	public MyFontEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupFont();
	}

	void setupFont() {
		this.setTypeface(CustomFontsLoader.getTypeface(this.getContext()));
		// Drops the extra font padding above and below the text.
		this.setIncludeFontPadding(false);
	}
}
