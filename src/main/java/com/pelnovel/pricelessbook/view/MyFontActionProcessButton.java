/*
 * Shows an ActionProcessButton in the typeface from CustomFontsLoader; each of the three
 * constructors runs the parent's constructor and then setupFont.
 */
package com.pelnovel.pricelessbook.view;

import android.content.Context;
import android.util.AttributeSet;

import com.pelnovel.pricelessbook.util.CustomFontsLoader;
import com.dd.processbutton.iml.ActionProcessButton;

/**
 * An ActionProcessButton (setProgress shows the request state) in the app's custom typeface.
 */
public class MyFontActionProcessButton extends ActionProcessButton {

	public MyFontActionProcessButton(Context context) {
		super(context);
		setupFont();
	}

	public MyFontActionProcessButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupFont();
	}

	public MyFontActionProcessButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupFont();
	}

	/**
	 * Runs after the parent constructor has read the XML attributes, so this typeface replaces any
	 * typeface set there.
	 */
	void setupFont() {
		this.setTypeface(CustomFontsLoader.getTypeface(this.getContext()));
	}
}
