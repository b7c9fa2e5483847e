/*
 * EditText that sets the typeface from CustomFontsLoader in each of its three constructors and
 * turns off the extra font padding. It therefore works whether it is created in code or inflated
 * from layout XML.
 */
package com.pelnovel.pricelessbook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.pelnovel.pricelessbook.util.CustomFontsLoader;

public class FontEditText extends EditText {

	public FontEditText(Context context) {
		super(context);
		setupFont();
	}

	public FontEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupFont();
	}

	public FontEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupFont();
	}

	/**
	 * Called last in each constructor, after super has set up the view; turning off font padding
	 * removes the extra space above and below the text.
	 */
	void setupFont() {
		this.setTypeface(CustomFontsLoader.getTypeface(this.getContext()));
		this.setIncludeFontPadding(false);
	}
}
