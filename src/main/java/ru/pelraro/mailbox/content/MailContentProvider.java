package ru.pelraro.mailbox.content;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * The app's mail database (authority "com.my.mailbox.content"). Commands reach its tables
 * through {@link #getDao(Context, Class)}; its uris name what changed, and {@link #getType(Uri)}
 * gives the content type observers listen for: content://authority/table[/account] is the
 * table's dir type, content://authority/table/account/id the item type.
 */
public class MailContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.my.mailbox.content";

    private SqliteHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SqliteHelper(getContext());
        return true;
    }

    public SqliteHelper getHelper() {
        return mHelper;
    }

    /**
     * The DAO of an entity class, from the provider of the context's application.
     */
    public static <T, ID> Dao<T, ID> getDao(Context context, Class<T> clazz) {
        // getLocalContentProvider gives the provider object only when it runs in this process,
        // which the cast to MailContentProvider needs.
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(AUTHORITY);
        try {
            return ((MailContentProvider) client.getLocalContentProvider()).getHelper().getDao(clazz);
        } catch (SQLException e) {
            // SQLException is checked; it is wrapped so callers need not catch it.
            throw new IllegalStateException("No DAO for " + clazz, e);
        } finally {
            // Released in finally, whether getDao returns or throws.
            client.release();
        }
    }

    @Override
    public String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // A uri with no path, such as the bare authority, has no type.
        if (segments.isEmpty()) {
            return null;
        }
        // More than two segments means an item: mail_message/acc gives
        // vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message, while mail_message/acc/5
        // gives the item type.
        return (segments.size() > 2 ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/")
                + "vnd." + AUTHORITY + "." + segments.get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("Mail data is read through DAOs");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Mail data is written through DAOs");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Mail data is written through DAOs");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Mail data is written through DAOs");
    }
}
