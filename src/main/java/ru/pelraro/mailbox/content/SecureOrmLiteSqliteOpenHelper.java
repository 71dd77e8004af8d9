package ru.pelraro.mailbox.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * The app's ORMLite open helper on Android's SQLite: subclasses create and upgrade the schema,
 * and DAOs come from {@link #getDao(Class)}.
 */
public abstract class SecureOrmLiteSqliteOpenHelper extends OrmLiteSqliteOpenHelper {

    public SecureOrmLiteSqliteOpenHelper(Context context, String databaseName,
                                         SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        // The name, factory and version are passed through unchanged; raising the version makes
        // the subclass's upgrade run the next time the database is opened.
        super(context, databaseName, factory, databaseVersion);
    }
}
