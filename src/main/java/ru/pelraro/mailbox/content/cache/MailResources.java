/*
 * Wraps the app's resources so that, once overriding is enabled, string lookups try an in-memory
 * cache of downloaded values before the bundled resources. The cache is looked up by resource name
 * and the current configuration. Drawables work by observer: a caller registers for a resource id,
 * the cached URL is loaded by an image command gated on connection quality, and the bitmap is
 * stored locally and handed on the main-thread executor to every observer of that key. Adding
 * drawable entries restarts loading for keys that still have observers.
 */
package ru.pelraro.mailbox.content.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.ConnectionLoader;
import ru.pelraro.ProfileCommandFactory;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.arbiter.DoneObserver;
import ru.pelraro.mailbox.cmd.LoadImageCommand;
import ru.pelraro.mailbox.cmd.MainThreadExecutors;
import ru.pelraro.mailbox.content.DrawableResEntry;
import ru.pelraro.mailbox.content.StringResEntry;
import ru.pelraro.util.BaseResources;
import ru.pelraro.util.bitmapfun.upgrade.ImageKey;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "MailResources", logLevel = Level.D)
public class MailResources extends BaseResources {

    private final Log LOG = Log.getLog(MailResources.class);

    private final Context mContext;
    private final ResourceMemcache mMemcache;

    /**
     * Set only by enableOverriding and disableOverriding; while false, every text lookup goes
     * straight to the base resources.
     */
    private boolean mIsOverridden;

    /**
     * Observer lists are copy-on-write, so the load callback can iterate one while callers
     * register or unregister; a key's list is emptied but never removed.
     */
    private final Map<ResourceKey, List<DrawableLoadingObserver>> mDrawableObservers;
    /**
     * Filled only by OnImageLoadedObserver and read by pickDrawable; it holds one loaded bitmap
     * per name and screen-size pair.
     */
    private final Map<ResourceKey, BitmapDrawable> mDrawables;

    public MailResources(Context context, Resources base) {
        super(base);
        mContext = context;
        mMemcache = new ResourceMemcacheImpl();
        mDrawableObservers = new ConcurrentHashMap<>();
        mDrawables = new HashMap<>();
    }

    @Override
    @NonNull
    public String getString(int id) throws NotFoundException {
        String result;
        if (mIsOverridden) {
            // The override is found by resource name rather than numeric id; null means nothing
            // was downloaded for it, so the bundled string is used.
            result = mMemcache.getString(getResourceName(id), getConfiguration());
            if (result == null) {
                result = super.getString(id);
            }
        } else {
            result = super.getString(id);
        }
        return result;
    }

    @Override
    @NonNull
    public CharSequence getText(int id) throws NotFoundException {
        // When overriding, this goes through getString so a downloaded value wins, and the result
        // is a plain String.
        return mIsOverridden ? getString(id) : super.getText(id);
    }

    @Override
    public CharSequence getText(int id, CharSequence def) {
        if (mIsOverridden) {
            // A NotFoundException from the base lookup inside getString becomes the caller's
            // default.
            try {
                return getText(id);
            } catch (NotFoundException e) {
                return def;
            }
        }
        return super.getText(id, def);
    }

    @Override
    @NonNull
    public String getString(int id, Object... formatArgs) throws NotFoundException {
        if (mIsOverridden) {
            final String raw = getString(id);
            // Formats with the configuration's locale, e.g. a raw "%d new" with argument 3 gives
            // "3 new".
            return String.format(getConfiguration().locale, raw, formatArgs);
        } else {
            return super.getString(id, formatArgs);
        }
    }

    public BitmapDrawable pickDrawable(int id) {
        ResourceKey key = getKeyByResId(id);
        return mDrawables.get(key);
    }

    public void invalidateDrawables() {
        mMemcache.invalidateDrawables();
    }

    public void invalidateStrings() {
        mMemcache.invalidateStrings();
    }

    ResourceMemcache getMemcache() {
        return mMemcache;
    }

    private ResourceKey getKeyByResId(int id) {
        // This key must equal the one putDrawables builds from an entry's screen-size type, or new
        // entries will not reach registered observers.
        String screenSizeType = ResourceMemcacheImpl.createScreenSizeType(getConfiguration());
        ResourceKey.ResourceConfiguration config = new ResourceKey.ResourceConfiguration(screenSizeType);
        return new ResourceKey(getResourceName(id), config);
    }

    private String getDrawableUrl(int id) {
        return mMemcache.getDrawable(getResourceName(id), getConfiguration());
    }

    public void registerDrawableObserver(int id, DrawableLoadingObserver observer) {
        // The default bound is the display's longer side, e.g. 1080x1920 gives 1920.
        registerDrawableObserver(id, observer, getMaxSize());
    }

    public void registerDrawableObserver(int id, DrawableLoadingObserver observer, final int maxSize) {
        final ResourceKey key = getKeyByResId(id);
        if (mDrawableObservers.containsKey(key)) {
            mDrawableObservers.get(key).add(observer);
        } else {
            List<DrawableLoadingObserver> observers = new CopyOnWriteArrayList<>();
            observers.add(observer);
            mDrawableObservers.put(key, observers);
        }

        // With no cached URL the observer stays registered, and a later putDrawables for the same
        // key starts the load.
        final String url = getDrawableUrl(id);
        if (url != null) {
            final BitmapDrawable drawable = pickDrawable(id);
            // A bitmap already loaded goes at once to this observer only; otherwise a load starts
            // and every observer of the key is told when it ends.
            if (drawable == null) {
                executeLoadImageCommand(mContext, url, key, maxSize);
            } else {
                observer.onFinishLoading(drawable);
            }
        } else {
            LOG.w("No url for resource: " + getResourceName(id));
        }
    }

    public void unregisterDrawableObserver(int id, DrawableLoadingObserver observer) {
        final ResourceKey key = getKeyByResId(id);
        // The list is kept even when it becomes empty; putDrawables checks for emptiness, not for
        // presence.
        if (mDrawableObservers.containsKey(key)) {
            mDrawableObservers.get(key).remove(observer);
        }
    }

    private void executeLoadImageCommand(final Context context, final String url, final ResourceKey key, final int maxSize) {
        // Wrapped in a Callable so the command runs only when ConnectionLoader executes the task.
        Callable<Void> task = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                LoadImageCommand.Options options = new LoadImageCommand
                        .Options
                        .Builder(url)
                        .setSize(maxSize, maxSize)
                        .build(context);
                // The result comes on the main-thread executor, where OnImageLoadedObserver stores
                // it and notifies observers.
                new LoadImageCommand(context, options)
                        .execute(ArbiterFactory.getInstance(context))
                        .observe(MainThreadExecutors.getMainThreadExecutor(), new OnImageLoadedObserver(key, url));
                return null;
            }
        };
        // The task is registered under the GOOD connection-quality tag.
        new ConnectionLoader.Builder<>(context).addTask(ConnectionQuality.GOOD, task).build().execute();
    }

    private int getMaxSize() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // One side is used for both width and height, so the image is bounded by a square of this
        // size.
        return Math.max(size.x, size.y);
    }

    public void putStrings(Collection<StringResEntry> entries) {
        for (StringResEntry entry : entries) {
            putString(entry);
        }
    }

    public String putString(StringResEntry entry) {
        return mMemcache.putString(entry);
    }

    public void putDrawables(Collection<DrawableResEntry> entries) {
        // Measured once for the whole batch.
        final int maxSize = getMaxSize();
        for (DrawableResEntry entry : entries) {
            // Stored first so that a later getDrawableUrl for this resource returns the new URL.
            putDrawable(entry);
            ResourceKey.ResourceConfiguration config = new ResourceKey.ResourceConfiguration(entry.getScreenSizeType());
            // The entry key is converted to the name form used by getKeyByResId so the two keys
            // can match.
            String resourceName = ResourceMemcacheImpl.convertDrawableResId(entry.getKey());
            ResourceKey key = new ResourceKey(resourceName, config);
            // Reloads only for keys someone still observes, using the entry's URL directly.
            if (mDrawableObservers.containsKey(key) && !mDrawableObservers.get(key).isEmpty()) {
                executeLoadImageCommand(mContext, entry.getDrawableUrl(), key, maxSize);
            }
        }
    }

    String putDrawable(DrawableResEntry entry) {
        return mMemcache.putDrawable(entry);
    }

    public void enableOverriding() {
        mIsOverridden = true;
    }

    public void disableOverriding() {
        mIsOverridden = false;
    }

    /**
     * Pair compares and hashes both parts, so ResourceConfiguration supplies equals and hashCode
     * based on the screen-size type.
     */
    public static class ResourceKey extends Pair<String, ResourceKey.ResourceConfiguration> {

        public ResourceKey(String key, ResourceConfiguration config) {
            super(key, config);
        }

        public static class ResourceConfiguration {

            private final String mScreenSizeType;

            public ResourceConfiguration(String screenSizeType) {
                mScreenSizeType = screenSizeType;
            }

            @Override
            public boolean equals(Object o) {
                if (!(o instanceof ResourceConfiguration)) {
                    return false;
                }
                // TextUtils.equals counts two null types as equal.
                return TextUtils.equals(mScreenSizeType, ((ResourceConfiguration) o).mScreenSizeType);
            }

            @Override
            public int hashCode() {
                return mScreenSizeType.hashCode();
            }
        }

    }

    public interface DrawableLoadingObserver {
        void onFinishLoading(BitmapDrawable bitmapDrawable);
    }

    private class OnImageLoadedObserver extends DoneObserver<LoadImageCommand.Result> {

        private final ResourceKey mResKey;
        private final String mUrl;

        public OnImageLoadedObserver(ResourceKey resKey, String url) {
            mResKey = resKey;
            mUrl = url;
        }

        @Override
        public void onDone(LoadImageCommand.Result result) {
            BitmapDrawable drawable = result.getDrawable();
            // A null drawable stores nothing and notifies no one.
            if (drawable != null) {
                ImageKey key = new ImageKey(mUrl);
                // Evicts this URL's image from the profile bitmap cache; the drawable is held in
                // mDrawables instead.
                ProfileCommandFactory.from(mContext).getBitmapCache().remove(key.getCacheKey());
                mDrawables.put(mResKey, drawable);
                if (mDrawableObservers.containsKey(mResKey)) {
                    for (DrawableLoadingObserver observer : mDrawableObservers.get(mResKey)) {
                        observer.onFinishLoading(drawable);
                    }
                }
            }
        }
    }
}
