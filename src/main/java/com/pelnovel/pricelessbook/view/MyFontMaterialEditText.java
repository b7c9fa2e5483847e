/*
 * Gives a MaterialEditText the typeface from CustomFontsLoader: each constructor lets the
 * superclass build the view first, then calls setupFont, so fields built in code and fields
 * inflated from XML look alike.
 */
package com.pelnovel.pricelessbook.view;

import android.content.Context;
import android.util.AttributeSet;

import com.pelnovel.pricelessbook.util.CustomFontsLoader;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * A MaterialEditText (floating label, helper text) in the app's custom typeface.
 */
public class MyFontMaterialEditText extends MaterialEditText {

	public MyFontMaterialEditText(Context context) {
		super(context);
		setupFont();
	}

	public MyFontMaterialEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupFont();
	}

	public MyFontMaterialEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupFont();
	}

	/**
	 * Also turns off the font's extra ascent and descent padding, which trims the text's height
	 * inside the field.
	 */
	void setupFont() {
		this.setTypeface(CustomFontsLoader.getTypeface(this.getContext()));
		this.setIncludeFontPadding(false);
	}
}
