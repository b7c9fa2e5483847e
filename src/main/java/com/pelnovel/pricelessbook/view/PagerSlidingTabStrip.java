package com.pelnovel.pricelessbook.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.pelnovel.pricelessbook.util.CustomFontsLoader;

/**
 * astuetz's tab strip for a ViewPager, with the tab titles in the app's custom typeface.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

	public PagerSlidingTabStrip(Context context) {
		super(context);
		setupFont();
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupFont();
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupFont();
	}

	void setupFont() {
		// The strip applies the typeface to every tab it builds in setViewPager.
		this.setTypeface(CustomFontsLoader.getTypeface(this.getContext()), Typeface.NORMAL);
	}
}
