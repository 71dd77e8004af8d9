package ru.pelraro.util.bitmapfun.upgrade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.pelraro.filemanager.store.FileStore;
import ru.pelraro.util.DecodeBitmapFileMemoryError;
import ru.pelraro.util.log.Log;
import ru.pelraro.utils.FileUtils;

/**
 * Bitmaps by key in memory (an LRU sized in kilobytes) and on disk (one file per key in the
 * directory), with a {@link CacheEntry} row for each bitmap on disk. A bitmap put without a file
 * reaches the disk on {@link #flush}; removed files go on {@link #commit}.
 */
public class BitmapCache {

    private static final Log LOG = Log.getLog(BitmapCache.class);

    private final File directory;
    private final LruCache<String, BitmapDrawable> memoryCache;
    private final Map<String, CacheEntry> unsaved = new HashMap<>();
    private final Set<String> removed = new HashSet<>();

    public BitmapCache(File directory, int memoryCacheSizeKb) {
        this.directory = directory;
        // Limit is in kilobytes, the unit sizeOf returns.
        memoryCache = new LruCache<String, BitmapDrawable>(memoryCacheSizeKb) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // At least 1 KB each, so tiny bitmaps still count; a 100x100 ARGB_8888 bitmap is
                // 40000 bytes, i.e. 39 KB.
                return Math.max(1, value.getBitmap().getByteCount() / 1024);
            }
        };
    }

    public static class CachedBitmap {
        private final BitmapDrawable drawable;

        CachedBitmap(BitmapDrawable drawable) {
            this.drawable = drawable;
        }

        public BitmapDrawable getDrawable() {
            return drawable;
        }
    }

    private File fileOf(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            // MD5 of the UTF-8 key as 32 lowercase hex digits, leading zeros kept, so every key
            // maps to a fixed-length file name.
            return new File(directory, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException | IOException e) {
            // MD5 and UTF-8 are required on every Java platform, so this is not reached in
            // practice.
            throw new IllegalStateException(e);
        }
    }

    private boolean onDisk(String key) {
        // A removed key counts as absent even before commit deletes its file.
        return !removed.contains(key) && fileOf(key).exists();
    }

    /**
     * The bitmap from memory, else decoded from its file; null when the key is not cached.
     *
     * @throws DecodeBitmapFileMemoryError.HolderException when decoding the file runs out of memory
     */
    @Nullable
    public synchronized CachedBitmap get(String key) {
        BitmapDrawable drawable = memoryCache.get(key);
        // The disk is read only on a memory miss; a file that fails to decode gives null and stays
        // on disk.
        if (drawable == null && onDisk(key)) {
            File file = fileOf(key);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeFile(file.getPath());
            } catch (OutOfMemoryError e) {
                // Unchecked holder, because no Context is at hand to build the error's message.
                throw new DecodeBitmapFileMemoryError.HolderException(new DecodeBitmapFileMemoryError.Builder(file, e));
            }
            if (bitmap != null) {
                drawable = new BitmapDrawable(null, bitmap);
                // Decoded bitmaps go back into memory, so the next get skips the file.
                memoryCache.put(key, drawable);
            }
        }
        return drawable == null ? null : new CachedBitmap(drawable);
    }

    public synchronized boolean contains(String key) {
        // Does not decode, so a file that cannot be decoded still counts as cached.
        return memoryCache.get(key) != null || onDisk(key);
    }

    /**
     * Keeps the bitmap in memory; with a file, the file becomes its disk copy at once, otherwise
     * the bitmap is written on the next flush.
     */
    public synchronized void putBitmap(CacheEntry entry, BitmapDrawable drawable, Context context, @Nullable File file) {
        memoryCache.put(entry.getKey(), drawable);
        // Undoes an earlier remove, so the next commit does not delete the new copy.
        removed.remove(entry.getKey());
        if (file == null) {
            // Waits for flush; flush skips the entry if memory has evicted the bitmap by then.
            unsaved.put(entry.getKey(), entry);
            return;
        }
        try {
            // On IOException no row is written and the bitmap stays in memory only, without being
            // queued for flush.
            copy(file, fileOf(entry.getKey()));
            save(entry, context);
        } catch (IOException e) {
            LOG.e("Unable to store " + file, e);
        }
    }

    /**
     * Stores the file through the file store as the key's disk copy; a null file stores nothing.
     */
    public synchronized void putFile(CacheEntry entry, FileStore fileStore, Context context, @Nullable File file) {
        if (file == null) {
            return;
        }
        // Drops any older bitmap in memory, so the next get decodes the new file.
        memoryCache.remove(entry.getKey());
        removed.remove(entry.getKey());
        try {
            FileUtils.mkdirs(directory);
            fileStore.store(file, fileOf(entry.getKey()));
            save(entry, context);
        } catch (IOException e) {
            LOG.e("Unable to store " + file, e);
        }
    }

    private void save(CacheEntry entry, Context context) {
        // The row always points at the hashed cache file, never at the source file.
        entry.setPath(fileOf(entry.getKey()).getPath());
        context.getContentResolver().insert(CacheEntry.CONTENT_URI, entry.toValues());
    }

    /**
     * Drops the entry from memory; its file goes on the next commit.
     */
    public synchronized void remove(CacheEntry entry) {
        memoryCache.remove(entry.getKey());
        // Also leaves the flush queue, so flush will not write it back.
        unsaved.remove(entry.getKey());
        removed.add(entry.getKey());
    }

    /**
     * Deletes the files of the removed entries.
     */
    public synchronized void commit() {
        for (String key : removed) {
            File file = fileOf(key);
            // Keys put again since their removal have already left this set, so their new files
            // survive.
            if (file.exists() && !file.delete()) {
                LOG.w("Unable to delete " + file);
            }
        }
        // Emptied even when a delete failed; that file is not tried again.
        removed.clear();
    }

    /**
     * Writes the bitmaps kept only in memory to disk with their rows, then commits.
     */
    public synchronized void flush(Context context) {
        for (CacheEntry entry : unsaved.values()) {
            BitmapDrawable drawable = memoryCache.get(entry.getKey());
            // Evicted since the put: nothing to write, and after this flush the entry is
            // forgotten.
            if (drawable == null) {
                continue;
            }
            try {
                FileUtils.mkdirs(directory);
                OutputStream out = new FileOutputStream(fileOf(entry.getKey()));
                try {
                    // PNG is lossless; the quality value is ignored for it.
                    drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    // Closed even when compress throws.
                    out.close();
                }
                save(entry, context);
            } catch (IOException e) {
                LOG.e("Unable to write " + entry.getKey(), e);
            }
        }
        unsaved.clear();
        // Commit last, so the files of removed keys go in the same pass.
        commit();
    }

    public synchronized void clearMemoryCache() {
        memoryCache.evictAll();
        // Unsaved entries lived only in memory, so they go with it.
        unsaved.clear();
    }

    public synchronized void clearDiskCache() throws IOException {
        // Pending removals lose their meaning, because every file is about to be deleted.
        removed.clear();
        // null when the directory does not exist: nothing to delete.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.delete()) {
                    // The first file that cannot be deleted stops the loop; files after it stay.
                    throw new IOException("Unable to delete " + file);
                }
            }
        }
    }

    /**
     * Empties memory, disk and the rows.
     */
    public synchronized void clear(Context context) {
        clearMemoryCache();
        try {
            clearDiskCache();
        } catch (IOException e) {
            // Unchecked here; when it is thrown, the rows are not deleted.
            throw new RuntimeException(e);
        }
        context.getContentResolver().delete(CacheEntry.CONTENT_URI, null, null);
    }

    private static void copy(File source, File target) throws IOException {
        // The parent directory is created before the target is opened.
        FileUtils.mkdirs(target.getParentFile());
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // The nested finally blocks close both streams, even when the copy fails partway.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
