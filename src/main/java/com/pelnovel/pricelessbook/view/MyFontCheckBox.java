/*
 * Gives the rey material CheckBox the typeface from CustomFontsLoader, set by setupFont at the end
 * of every constructor.
 */
package com.pelnovel.pricelessbook.view;

import android.content.Context;
import android.util.AttributeSet;

import com.pelnovel.pricelessbook.util.CustomFontsLoader;
import com.rey.material.widget.CheckBox;

/**
 * A rey material CheckBox in the app's custom typeface.
 */
public class MyFontCheckBox extends CheckBox {

	public MyFontCheckBox(Context context) {
		super(context);
		setupFont();
	}

	public MyFontCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupFont();
	}

	public MyFontCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupFont();
	}

	/**
	 * Called last, so the custom typeface wins over one set by the layout's attributes or style.
	 */
	void setupFont() {
		this.setTypeface(CustomFontsLoader.getTypeface(this.getContext()));
	}
}
