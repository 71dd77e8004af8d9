package ru.pelraro.util.bitmapfun.upgrade;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Decoded images in memory by key (an LRU sized in kilobytes); the mutable bitmaps it evicts are kept softly so
 * that a later decode of a fitting size can reuse them.
 */
public class BitmapMemoryCache {

    /**
     * Insertion-ordered, so the scan below offers the longest-kept bitmaps first. Soft references
     * let the GC take them under memory pressure.
     */
    private final Set<SoftReference<Bitmap>> reusableBitmaps = new LinkedHashSet<>();
    private final LruCache<Object, BitmapDrawable> memoryCache;

    public BitmapMemoryCache(int sizeKb) {
        memoryCache = new LruCache<Object, BitmapDrawable>(sizeKb) {
            @Override
            protected int sizeOf(Object key, BitmapDrawable value) {
                // Size is in whole kilobytes and at least 1, so even tiny bitmaps use budget. A
                // 100x100 ARGB_8888 bitmap of 40,000 bytes counts as 39.
                return Math.max(1, value.getBitmap().getAllocationByteCount() / 1024);
            }

            @Override
            protected void entryRemoved(boolean evicted, Object key, BitmapDrawable oldValue, BitmapDrawable newValue) {
                // This runs on every removal, replacement included, not only on eviction. Only
                // mutable bitmaps can be decoded into again.
                if (oldValue.getBitmap().isMutable()) {
                    // Same lock as getReusableBitmap, which iterates and removes from this set.
                    synchronized (reusableBitmaps) {
                        reusableBitmaps.add(new SoftReference<>(oldValue.getBitmap()));
                    }
                }
            }
        };
    }

    public LruCache<Object, BitmapDrawable> getMemoryCache() {
        return memoryCache;
    }

    public BitmapDrawable getDrawable(Object key) {
        return memoryCache.get(key);
    }

    public void putDrawable(Object key, BitmapDrawable drawable) {
        memoryCache.put(key, drawable);
    }

    /**
     * A kept bitmap large enough for the decode that the options describe (their bounds and sample size), taken
     * out of the kept set; null when none fits.
     */
    public Bitmap getReusableBitmap(BitmapFactory.Options options) {
        int sampleSize = Math.max(1, options.inSampleSize);
        // Assumes 4 bytes per pixel. The long cast comes first so the product cannot overflow int.
        // 1000x800 at sample size 2 needs 500*400*4 = 800,000 bytes.
        long needed = (long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) * 4;
        synchronized (reusableBitmaps) {
            for (Iterator<SoftReference<Bitmap>> it = reusableBitmaps.iterator(); it.hasNext(); ) {
                Bitmap bitmap = it.next().get();
                // Cleared, immutable or recycled entries are dropped while scanning.
                if (bitmap == null || !bitmap.isMutable() || bitmap.isRecycled()) {
                    it.remove();
                } else if (bitmap.getAllocationByteCount() >= needed) {
                    it.remove();
                    return bitmap;
                }
            }
        }
        return null;
    }
}
