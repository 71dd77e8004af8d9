package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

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
            // Account and folder go in as SelectArg, bound as query arguments. queryForFirst gives
            // null when no row matches and the first row when several do.
            return MailContentProvider.<MetaThread, Integer>getDao(mContext, MetaThread.class).queryBuilder().where()
                    .eq(MetaThread.COL_NAME_ACCOUNT, new SelectArg(account))
                    .and().eq(MetaThread.COL_NAME_FOLDER, new SelectArg(folderId)).queryForFirst();
        } catch (SQLException e) {
            // A read failure is logged and returned as null, the same as a missing meta thread.
            LOG.e("Cannot read meta thread", e);
            return null;
        }
    }

    /**
     * The active account's meta threads; empty without an account or when they cannot be read.
     */
    public List<MetaThread> getMetaThreadsFromCache() {
        // The active login is read on each call, so the list follows account switches.
        String account = CommonDataManager.from(mContext).getActiveLogin();
        if (account == null) {
            return new ArrayList<>();
        }
        try {
            return MailContentProvider.<MetaThread, Integer>getDao(mContext, MetaThread.class)
                    .queryForEq(MetaThread.COL_NAME_ACCOUNT, new SelectArg(account));
        } catch (SQLException e) {
            LOG.e("Cannot read meta threads", e);
            // A read failure gives the same empty list as no meta threads.
            return new ArrayList<>();
        }
    }

    /**
     * An editor of the mails the meta threads gather.
     */
    public MetaThreadsEditor edit(List<MetaThread> metaThreads) {
        // The editor is bound to the data manager found from the context.
        return new MetaThreadsEditor(mContext, CommonDataManager.from(mContext), metaThreads);
    }
}
