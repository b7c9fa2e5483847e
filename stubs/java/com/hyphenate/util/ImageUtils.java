package com.hyphenate.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the HuanXin IM SDK's ImageUtils: decodes a local image file scaled down to about
 * the requested size.
 */
public class ImageUtils {

    /**
     * @return the bitmap, or null when the file can't be decoded
     */
    public static Bitmap decodeScaleImage(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (width > 0 && height > 0
                && (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height))
            sampleSize *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
