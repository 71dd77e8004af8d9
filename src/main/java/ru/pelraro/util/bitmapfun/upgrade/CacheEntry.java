/*
 * Describes one cached bitmap as a content-provider row. fromCursor reads a row into the fields,
 * toValues writes them back out, and drop deletes the row by key along with the file its path
 * names. The path is set only from within this package, while the freshness fields have public
 * setters.
 */
package ru.pelraro.util.bitmapfun.upgrade;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.Date;

/**
 * One row of the bitmap cache: its key, the account and avatar email it belongs to, the file
 * holding it ("_data") and its freshness (expiry, etag, max age). Rows are kept by
 * {@link CacheEntryProvider}.
 */
public class CacheEntry {

    /**
     * Rows live under the provider's "entries" path. drop appends a key to this URI to address a
     * single row.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + CacheEntryProvider.AUTHORITY + "/entries");

    private String key;
    private String account;
    private String email;
    private String path;
    private Date expiredDate;
    private String etag;
    private boolean localAvatar;
    private long maxAge;

    public CacheEntry() {
    }

    public CacheEntry(String key, String account, String email) {
        this.key = key;
        this.account = account;
        this.email = email;
    }

    public static CacheEntry fromCursor(Cursor cursor, Context context) {
        // Each column is looked up by name, so the cursor is expected to carry all eight of them.
        CacheEntry entry = new CacheEntry(cursor.getString(cursor.getColumnIndex("key")),
                cursor.getString(cursor.getColumnIndex("account")),
                cursor.getString(cursor.getColumnIndex("avatar_email")));
        entry.path = cursor.getString(cursor.getColumnIndex("_data"));
        // A stored 0 comes back as a date at the epoch, not as null.
        entry.expiredDate = new Date(cursor.getLong(cursor.getColumnIndex("expired_date")));
        entry.etag = cursor.getString(cursor.getColumnIndex("etag"));
        // Only a stored 1 reads as true; any other integer reads as false.
        entry.localAvatar = cursor.getInt(cursor.getColumnIndex("is_local_avatar")) == 1;
        entry.maxAge = cursor.getLong(cursor.getColumnIndex("max_age"));
        return entry;
    }

    ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("account", account);
        values.put("avatar_email", email);
        values.put("_data", path);
        // A null expiry is stored as 0, which fromCursor turns back into the epoch date.
        values.put("expired_date", expiredDate == null ? 0 : expiredDate.getTime());
        values.put("etag", etag);
        values.put("is_local_avatar", localAvatar ? 1 : 0);
        values.put("max_age", maxAge);
        return values;
    }

    /**
     * Deletes this entry's row and its file.
     */
    public void drop(Context context) {
        context.getContentResolver().delete(CONTENT_URI.buildUpon().appendPath(key).build(), null, null);
        // An entry whose path was never set loses only its row.
        if (path != null) {
            new File(path).delete();
        }
    }

    public String getKey() {
        return key;
    }

    public String getAccount() {
        return account;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Package-private because BitmapCache sets it to the disk file's path just before inserting
     * the row.
     */
    void setPath(String path) {
        this.path = path;
    }

    public void setExpiredDate(Date expiredDate) {
        this.expiredDate = expiredDate;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setLocalAvatar(boolean localAvatar) {
        this.localAvatar = localAvatar;
    }

    public void setMaxAge(long maxAge) {
        this.maxAge = maxAge;
    }
}
