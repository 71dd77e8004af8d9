package ru.pelraro.filemanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/**
 * Where the gallery keeps decoded thumbnails by path, and the bitmaps a new decode may reuse.
 */
public interface ThumbnailCache {
    /**
     * The gallery treats null as a miss and decodes the file.
     */
    BitmapDrawable getDrawable(Object path);

    void putDrawable(Object path, BitmapDrawable drawable);

    /**
     * The result goes into inBitmap of the decode, where null means a new bitmap.
     */
    Bitmap getReusableBitmap(BitmapFactory.Options options);

    /**
     * In bytes.
     */
    int getMaxSize();
}
