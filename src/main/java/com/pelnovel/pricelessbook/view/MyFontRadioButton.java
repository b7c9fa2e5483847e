package com.pelnovel.pricelessbook.view;

import android.content.Context;
import android.util.AttributeSet;

import com.pelnovel.pricelessbook.util.CustomFontsLoader;
import com.rey.material.widget.RadioButton;

/**
 * A rey material RadioButton in the app's custom typeface. Callers check and uncheck it themselves;
 * it is not grouped.
 */
public class MyFontRadioButton extends RadioButton {

	public MyFontRadioButton(Context context) {
		super(context);
		setupFont();
	}

	public MyFontRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupFont();
	}

	public MyFontRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupFont();
	}

	void setupFont() {
		this.setTypeface(CustomFontsLoader.getTypeface(this.getContext()));
	}
}
