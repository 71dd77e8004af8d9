package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.util.log.Log;

/**
 * The accounts' meta threads (the inbox's category groups) as the app keeps them.
 */
public class MetaThreadManager {

    private static final Log LOG = Log.getLog(MetaThreadManager.class);

    private final Context mContext;

    MetaThreadManager(Context context) {
        mContext = context;
    }

    /**
     * The account's meta thread of the folder, or null.
     */
    public MetaThread getMetaThreadFromCache(String account, long folderId) {
        try {
            return MailContentProvider.<MetaThread, Integer>getDao(mContext, MetaThread.class).queryBuilder().where()
                    .eq(MetaThread.COL_NAME_ACCOUNT, new SelectArg(account))
                    .and().eq(MetaThread.COL_NAME_FOLDER, new SelectArg(folderId)).queryForFirst();
        } catch (SQLException e) {
            LOG.e("Cannot read meta thread", e);
            return null;
        }
    }
}
