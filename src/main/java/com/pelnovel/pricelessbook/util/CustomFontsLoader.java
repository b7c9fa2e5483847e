package com.pelnovel.pricelessbook.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typeface of the app's font views. The app ships no font file of its own, so it is the
 * system's default typeface.
 */
public class CustomFontsLoader {

    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }
}
