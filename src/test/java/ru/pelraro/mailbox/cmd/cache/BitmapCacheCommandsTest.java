/*
 * Exercises the bitmap cache commands against a real BitmapCache and the CacheEntry content
 * provider. The commands put, read, flush, drop, clear and prune the cache, delete accounts, and
 * update or clear avatars. Each command runs through the ArbiterFactory arbiter, and the test
 * blocks on its future for up to five seconds, so every step sees the previous one finished. setUp
 * builds a fresh cache under the app cache directory for each test. The rows helper counts
 * provider rows to show which steps write or remove disk entries.
 */
package ru.pelraro.mailbox.cmd.cache;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import ru.pelraro.filemanager.store.FileStore;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.util.bitmapfun.upgrade.BitmapCache;
import ru.pelraro.util.bitmapfun.upgrade.CacheEntry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BitmapCacheCommandsTest {

    private Application app;
    private ArbiterFactory arbiter;
    private BitmapCache cache;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        arbiter = ArbiterFactory.getInstance(app);
        // The cache lives in a "bitmaps" subdirectory of the app cache dir and is recreated before
        // every test, so no test relies on another's memory entries.
        cache = new BitmapCache(new File(app.getCacheDir(), "bitmaps"), 1024);
    }

    private BitmapDrawable drawable(int color) {
        // A 4x4 bitmap filled with eraseColor has every pixel set to the colour, so any pixel read
        // back later must equal it.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return new BitmapDrawable(app.getResources(), bitmap);
    }

    private CacheEntry put(String key, String account, int color) throws Exception {
        CacheEntry entry = new CacheEntry(key, account, key + "@mail.ru");
        // get with a timeout throws TimeoutException if the command does not finish in five
        // seconds, which fails the test instead of hanging it.
        new PutBitmapCommand(app, new PutBitmapCommand.PutBitmapParams(entry, drawable(color), null, cache))
                .execute(arbiter).get(5, TimeUnit.SECONDS);
        return entry;
    }

    private BitmapCache.CachedBitmap read(String key) throws Exception {
        return new ReadBitmapCommand(app, new KeyedParams<>(key, cache)).execute(arbiter).get(5, TimeUnit.SECONDS);
    }

    /**
     * A null selection counts every row. The finally block closes the cursor even if getCount
     * throws.
     */
    private int rows(String selection, String... args) {
        Cursor cursor = app.getContentResolver().query(CacheEntry.CONTENT_URI, null, selection, args, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void bitmapPutThenReadFromMemoryAndAfterFlushFromDisk() throws Exception {
        CacheEntry entry = put("red", "a@mail.ru", Color.RED);
        assertEquals(Color.RED, read("red").getDrawable().getBitmap().getPixel(1, 1));
        // A put alone leaves no provider row; the read above is served without one, and the row
        // appears only after a flush.
        assertEquals(0, rows(null));

        new FlushCacheCommand(app, cache).execute(arbiter).get(5, TimeUnit.SECONDS);
        // Clearing the memory cache after the flush forces the next read to come from the disk
        // copy that the flush wrote.
        cache.clearMemoryCache();
        assertEquals(Color.RED, read("red").getDrawable().getBitmap().getPixel(1, 1));
        assertEquals(1, rows("account = ?", "a@mail.ru"));
        // A key that was never put reads back as null rather than throwing.
        assertNull(read("blue"));

        new DropEntryCommand(entry, app).execute(arbiter).get(5, TimeUnit.SECONDS);
        // The memory cache is cleared again so the null read proves the drop removed the disk
        // copy, not just the in-memory one.
        cache.clearMemoryCache();
        assertNull(read("red"));
        assertEquals(0, rows(null));
    }

    @Test
    public void accountClearedThenOtherAccountsPrunedAndDeleted() throws Exception {
        put("one", "a@mail.ru", Color.RED);
        put("two", "b@mail.ru", Color.GREEN);
        put("three", "c@mail.ru", Color.BLUE);
        new FlushCacheCommand(app, cache).execute(arbiter).get(5, TimeUnit.SECONDS);

        // The command's result is a CommandStatus, checked by its OK subtype.
        Object status = new ClearAccountCommand(app, cache, "a@mail.ru").execute(arbiter).get(5, TimeUnit.SECONDS);
        assertTrue(status instanceof CommandStatus.OK);
        assertFalse(cache.contains("two"));
        assertEquals(0, rows("account = ?", "a@mail.ru"));
        // Rows for b@ and c@ survive clearing a@, so two remain.
        assertEquals(2, rows(null));

        // the rows of b@ are gone from the cache, so pruning drops them
        assertEquals(Integer.valueOf(1), new PruneAccountCommand(app, new PruneAccountCommand.PruneParams(cache, "b@mail.ru"))
                .execute(arbiter).get(5, TimeUnit.SECONDS));
        put("four", "d@mail.ru", Color.RED);
        new FlushCacheCommand(app, cache).execute(arbiter).get(5, TimeUnit.SECONDS);
        // Only d@ has a row and x@ matches none, so the command reports 1. The count goes from 2
        // (c, d) to 1 (c).
        assertEquals(Integer.valueOf(1), new DeleteAccountsCommand(app, Arrays.asList("d@mail.ru", "x@mail.ru"))
                .execute(arbiter).get(5, TimeUnit.SECONDS));
        assertEquals(1, rows(null));

        // Clearing the whole cache removes every remaining row, and the disk bitmap as well, so
        // "four" can no longer be read.
        assertTrue(new ClearCacheCommand(app, cache).execute(arbiter).get(5, TimeUnit.SECONDS) instanceof CommandStatus.OK);
        assertEquals(0, rows(null));
        assertNull(read("four"));
    }

    @Test
    public void avatarUpdatedThenClearedByEmail() throws Exception {
        File image = new File(app.getCacheDir(), "avatar.png");
        FileOutputStream out = new FileOutputStream(image);
        drawable(Color.YELLOW).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The stub FileStore moves the file by renaming it; the assertion fails the test if the
        // move does not happen.
        FileStore copy = new FileStore() {
            @Override
            public void store(File source, File target) throws IOException {
                assertTrue(source.renameTo(target));
            }
        };
        // An entry with a null account is stored with account NULL, which the row check below
        // selects explicitly.
        CacheEntry entry = new CacheEntry("avatar:me", null, "me@mail.ru");
        new UpdateAvatarCommand(app, new UpdateAvatarCommand.AvatarParams(copy, entry, image, cache)).execute(arbiter).get(5, TimeUnit.SECONDS);
        // The PNG written above is decoded back, so any pixel, here (2, 2), must be yellow.
        assertEquals(Color.YELLOW, read("avatar:me").getDrawable().getBitmap().getPixel(2, 2));
        assertEquals(1, rows("avatar_email=? AND account IS NULL", "me@mail.ru"));

        // Clearing by email alone removes both the cached bitmap and its provider row.
        new ClearAvatarCommand(app, new ClearAvatarCommand.AvatarEmailParams("me@mail.ru", cache)).execute(arbiter).get(5, TimeUnit.SECONDS);
        assertFalse(cache.contains("avatar:me"));
        assertEquals(0, rows(null));
    }
}
