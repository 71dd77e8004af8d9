package ru.pelraro.util.bitmapfun.upgrade;

/**
 * The app's image loading: holds the memory cache of decoded images that its screens share.
 */
public class ImageLoader {

    /**
     * One cache for every caller of this loader. It is passed in, not created here.
     */
    private final BitmapMemoryCache bitmapCache;

    public ImageLoader(BitmapMemoryCache bitmapCache) {
        this.bitmapCache = bitmapCache;
    }

    public BitmapMemoryCache getBitmapCache() {
        return bitmapCache;
    }
}
