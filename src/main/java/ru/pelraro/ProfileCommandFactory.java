package ru.pelraro;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;

import java.io.File;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.cache.ClearAvatarCommand;
import ru.pelraro.util.bitmapfun.upgrade.BitmapCache;
import ru.pelraro.util.bitmapfun.upgrade.CacheEntry;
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
        // Both caches get an eighth of the heap in kilobytes, e.g. 256 MB of heap gives 268435456
        // / 1024 / 8 = 32768 KB each, counted separately.
        bitmapCache = new BitmapCache(new File(context.getCacheDir(), "bitmaps"), (int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        imageLoader = new ImageLoader(new BitmapMemoryCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)));
    }

    public static ProfileCommandFactory from(Context context) {
        return Locator.from(context).locate(ProfileCommandFactory.class);
    }

    public BitmapCache getBitmapCache() {
        return bitmapCache;
    }

    public AccountAvatars forLogin(String login) {
        return new AccountAvatars(login);
    }

    /**
     * The avatars cached for one account.
     */
    public class AccountAvatars {
        private final String account;

        AccountAvatars(String account) {
            this.account = account;
        }

        /**
         * Drops the account's own cached avatar, so that its profile shows the avatar loaded anew.
         */
        public Command<?, ?> createCommand(Context context) {
            // The command clears from the same bitmap cache this factory hands out.
            return new ClearAvatarCommand(context, new ClearAvatarCommand.AvatarEmailParams(account, bitmapCache));
        }

        /**
         * The cached avatar of an email, or null when none is cached.
         */
        @Nullable
        public BitmapDrawable loadAvatar(String email, Context context) {
            // Rows of the cache table for this email and account; a null cursor means no avatar.
            Cursor cursor = context.getContentResolver().query(CacheEntry.CONTENT_URI, null,
                    "avatar_email=? AND account=?", new String[]{email, account}, null);
            if (cursor == null) {
                return null;
            }
            try {
                // The first row whose bitmap is still in the cache wins; rows whose bitmap is gone
                // are skipped.
                while (cursor.moveToNext()) {
                    BitmapCache.CachedBitmap cached = bitmapCache.get(CacheEntry.fromCursor(cursor, context).getKey());
                    if (cached != null) {
                        return cached.getDrawable();
                    }
                }
                return null;
            } finally {
                // Closed on every path, including the return from inside the loop.
                cursor.close();
            }
        }
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
