/*
 * Keeps cache entry rows in the "cache_entries" table of "bitmap_cache.db"; the helper made in
 * onCreate opens the database on first use, so onCreate must run before any other call. Query,
 * update and delete translate the URI the same way. A URI with more than one path segment names
 * one row, and its last segment becomes the key argument in place of the caller's selection. Any
 * other URI passes the caller's selection through. Insert relies on the UNIQUE key column, so a
 * second insert of a key replaces the first row, and it answers with that key's URI.
 */
package ru.pelraro.util.bitmapfun.upgrade;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Keeps the rows of {@link CacheEntry} in their own SQLite table. {@code entries} is the table and
 * {@code entries/<key>} the row of one key.
 */
public class CacheEntryProvider extends ContentProvider {

    static final String AUTHORITY = "com.my.mail.bitmapcache";
    private static final String TABLE = "cache_entries";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The table is not made here: SQLiteOpenHelper runs its onCreate on the first
        // getReadableDatabase or getWritableDatabase call, when the file has no schema yet at
        // version 1.
        helper = new SQLiteOpenHelper(getContext(), "bitmap_cache.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The UNIQUE constraint on key is what lets insert's CONFLICT_REPLACE overwrite
                // the earlier row of the same key instead of adding a second one.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT UNIQUE NOT NULL, "
                        + "account TEXT, avatar_email TEXT, _data TEXT, expired_date INTEGER, etag TEXT, "
                        + "is_local_avatar INTEGER, max_age INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * For a key URI the selection is the key alone.
     */
    private static String selection(Uri uri, String selection) {
        // Any selection the caller passed with a key URI is dropped, so a key cannot be combined
        // with other filters.
        return isKeyUri(uri) ? "key = ?" : selection;
    }

    private static String[] selectionArgs(Uri uri, String[] selectionArgs) {
        // Fills the single "?" of the key selection, for example "entries/abc" gives the argument
        // "abc".
        return isKeyUri(uri) ? new String[]{uri.getLastPathSegment()} : selectionArgs;
    }

    private static boolean isKeyUri(Uri uri) {
        // "entries" has one segment, so it means the whole table; "entries/abc" has two, so it
        // means one key. A deeper path also counts as a key URI and uses its last segment.
        return uri.getPathSegments().size() > 1;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, selection(uri, selection),
                selectionArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // The uri argument is not read. SQLite's REPLACE deletes the conflicting row and inserts a
        // new one, so a replaced entry gets a new _id.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // The returned URI comes from the "key" value, not from the uri that was passed in.
        return CacheEntry.CONTENT_URI.buildUpon().appendPath(values.getAsString("key")).build();
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, selection(uri, selection), selectionArgs(uri, selectionArgs));
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, selection(uri, selection), selectionArgs(uri, selectionArgs));
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }
}
