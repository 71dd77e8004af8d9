package ru.pelraro;

import android.content.Context;

import java.io.File;

import ru.pelraro.util.bitmapfun.upgrade.BitmapCache;
import ru.pelraro.util.bitmapfun.upgrade.BitmapMemoryCache;
import ru.pelraro.util.bitmapfun.upgrade.ImageLoader;
import ru.pelraro.utils.Locator;

/**
 * Makes the app's image and avatar commands and keeps the one bitmap cache they share; MailApplication registers
 * it in its Locator.
 */
public class ProfileCommandFactory {

    private final BitmapCache bitmapCache;
    private final ImageLoader imageLoader;

    public ProfileCommandFactory(Context context) {
        bitmapCache = new BitmapCache(new File(context.getCacheDir(), "bitmaps"), (int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        imageLoader = new ImageLoader(new BitmapMemoryCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)));
    }

    public static ProfileCommandFactory from(Context context) {
        return Locator.from(context).locate(ProfileCommandFactory.class);
    }

    public BitmapCache getBitmapCache() {
        return bitmapCache;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
