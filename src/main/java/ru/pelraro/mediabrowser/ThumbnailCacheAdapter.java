/*
 * Adapts BitmapMemoryCache to ThumbnailCache by forwarding each call. Only getMaxSize changes the
 * value.
 */
package ru.pelraro.mediabrowser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import ru.pelraro.filemanager.ThumbnailCache;
import ru.pelraro.util.bitmapfun.upgrade.BitmapMemoryCache;

public class ThumbnailCacheAdapter implements ThumbnailCache {
    private final BitmapMemoryCache cache;

    public ThumbnailCacheAdapter(BitmapMemoryCache cache) {
        this.cache = cache;
    }

    @Override
    public BitmapDrawable getDrawable(Object path) {
        return cache.getDrawable(path);
    }

    @Override
    public void putDrawable(Object path, BitmapDrawable drawable) {
        cache.putDrawable(path, drawable);
    }

    @Override
    public Bitmap getReusableBitmap(BitmapFactory.Options options) {
        return cache.getReusableBitmap(options);
    }

    @Override
    public int getMaxSize() {
        // Scales the memory cache's maxSize by 1024, so a maxSize of 4096 is reported as
        // 4,194,304.
        return cache.getMemoryCache().maxSize() * 1024;
    }
}
