package ru.pelraro.util.bitmapfun.upgrade;

/**
 * The key under which an image loaded from a URL is kept in the bitmap cache.
 */
public class ImageKey {

    private final String url;

    public ImageKey(String url) {
        this.url = url;
    }

    public String getCacheKey() {
        return url;
    }
}
