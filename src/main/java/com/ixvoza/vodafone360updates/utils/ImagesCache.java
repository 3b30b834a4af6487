package com.ixvoza.vodafone360updates.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Cache for images, sized by bitmap bytes.
 */
public class ImagesCache extends LruCache<String, Bitmap> {
    /**
     * Constructor.
     * 
     * @param maxSize The maximum cache size
     */
    public ImagesCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Entries are sized in bytes, so maxSize must be in bytes too. Example: a 100x100
        // ARGB_8888 bitmap has 400 row bytes, which gives 40,000.
        return (value.getRowBytes() * value.getHeight());
    }
}
