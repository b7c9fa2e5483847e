package com.hyphenate.easeui.model;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Stand-in for the EaseUI module's EaseImageCache: decoded images by local path, the least
 * recently used dropped beyond an eighth of the heap.
 */
public class EaseImageCache {

    private static final EaseImageCache instance = new EaseImageCache();

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private EaseImageCache() {
    }

    public static EaseImageCache getInstance() {
        return instance;
    }

    /**
     * @return the cached image, null when there is none
     */
    public Bitmap get(String path) {
        return cache.get(path);
    }

    public void put(String path, Bitmap bitmap) {
        cache.put(path, bitmap);
    }
}
