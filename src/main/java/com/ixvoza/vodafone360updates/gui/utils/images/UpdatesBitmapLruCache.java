package com.ixvoza.vodafone360updates.gui.utils.images;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * LRU cache for bitmaps, sized in kilobytes.
 * ComponentCallbacks2 is implemented in order to release memory when the system asks for it.
 */
public class UpdatesBitmapLruCache extends LruCache<String, Bitmap> implements ComponentCallbacks2 {

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Bitmaps smaller than 1 KB count as 0 and do not use up cache capacity.
        return kilobyteSize(key, value);
    }

    public static UpdatesBitmapLruCache newInstanceForMaxMemory() {
        //Use 1/8th of allocated memory for cache
        final int memClass = (int)(Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = memClass / 8;
        return new UpdatesBitmapLruCache(cacheSize);
    }

    public static UpdatesBitmapLruCache newInstanceForMemoryClass(Context ctx) {
        // Get memory class of this device.
        // Use 1/8th of allocated memory for cache
        final int memoryClass = ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // getMemoryClass is in megabytes; a class of 32 gives 1024*32/8 = 4096 KB.
        final int cacheSize = 1024 * memoryClass / 8;
        return new UpdatesBitmapLruCache(cacheSize);
    }

    public UpdatesBitmapLruCache(int maxSize) {
        super(maxSize);
    }

    protected int kilobyteSize(String key, Bitmap value) {
        return value.getByteCount() / 1024;
    }

    public void addBitmap(String key, Bitmap value) {
        // An existing entry for the key is kept and the new bitmap is dropped rather than
        // replacing it.
        if (getBitmap(key) != null) {
            return;
        }
        put(key, value);
    }

    public Bitmap getBitmap(String key) {
        return get(key);
    }

    /**
     * Releases memory into defined trim level.
     * @param level trim level
     */
    @Override
    public void onTrimMemory(int level) {
        // At moderate pressure or worse everything is evicted; at background level half the
        // current size is kept.
        if (level >= TRIM_MEMORY_MODERATE) {
            evictAll();
        } else if (level >= TRIM_MEMORY_BACKGROUND) {
            trimToSize(size() / 2);
        }
    }

    @Override
    public void onLowMemory() {}

    @Override
    public void onConfigurationChanged(Configuration config) {}
}
