package ru.pelraro.util.bitmapfun.upgrade;

/**
 * The bitmap cache entry under which an image loaded from a URL is kept.
 */
public class ImageKey {

    private final String url;

    public ImageKey(String url) {
        this.url = url;
    }

    /**
     * The URL alone is the key; account and email stay null.
     */
    public CacheEntry getCacheKey() {
        return new CacheEntry(url, null, null);
    }
}
