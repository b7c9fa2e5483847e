/*
 * Gives the ShimmerTextView the font from CustomFontsLoader once the superclass constructor has
 * run, so the shimmer plays over text drawn in that typeface.
 */
package com.pelnovel.pricelessbook.view;

import android.content.Context;
import android.util.AttributeSet;

import com.pelnovel.pricelessbook.util.CustomFontsLoader;
import com.romainpiel.shimmer.ShimmerTextView;

/**
 * A ShimmerTextView in the app's custom typeface, so that Shimmer can animate it.
 */
public class MyShimmerFontTextView extends ShimmerTextView {

	public MyShimmerFontTextView(Context context) {
		super(context);
		setupFont();
	}

	public MyShimmerFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupFont();
	}

	public MyShimmerFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupFont();
	}

	/**
	 * Takes the same steps as the other font views: it sets the loader's typeface, then turns off
	 * the extra font padding above and below the lines.
	 */
	void setupFont() {
		this.setTypeface(CustomFontsLoader.getTypeface(this.getContext()));
		this.setIncludeFontPadding(false);
	}
}
