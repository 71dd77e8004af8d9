/*
 * Keeps per-folder pages of mails and of threads, each keyed by account and folder id and read
 * through the folder page loaders on a miss, plus a meta-thread cache built on first use. All
 * reads and the clearing in onChanged lock the outer cache, so a clear never lands in the middle
 * of a read and store. The two page caches answer for opposite folder modes. A folder in thread
 * mode gets an empty list from the mail cache, and a folder not in thread mode gets an empty list
 * from the thread cache.
 */
package ru.pelraro.mailbox.content.cache;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.mailbox.cmd.database.LoadMessagesPage;
import ru.pelraro.mailbox.cmd.database.LoadThreadsPage;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.ResourceObserver;
import ru.pelraro.util.log.Log;

/**
 * The data manager's in-memory copy of what the folder loads bring into the database: each folder's first mails
 * (in a folder that lists single mails), its first threads (in one that lists threads) and the accounts' meta
 * threads. Any change told for the mail list's content empties it; a part asked for again is read from the
 * database once.
 */
public class MailListCache extends ResourceObserver {

    private static final Log LOG = Log.getLog(MailListCache.class);

    private final Context mContext;
    private final CommonDataManager mDataManager;
    private final MailHeadersCache mMailHeadersCache = new MailHeadersCache();
    private final MailThreadRepresentationCache mMailThreadRepresentationCache = new MailThreadRepresentationCache();
    private MetaThreadsCache mMetaThreadsCache;

    public MailListCache(Context context, CommonDataManager dataManager) {
        // Observes the content types of the data manager's mail entities loader; a change to any
        // of them reaches onChanged.
        super(dataManager.getMailEntitiesLoader().getContentTypes());
        mContext = context;
        mDataManager = dataManager;
    }

    @Override
    public synchronized void onChanged() {
        // Everything is dropped at once, not only the changed folder.
        mMailHeadersCache.mPages.clear();
        mMailThreadRepresentationCache.mPages.clear();
        mMetaThreadsCache = null;
    }

    public MailHeadersCache getMailHeadersCache() {
        return mMailHeadersCache;
    }

    public MailThreadRepresentationCache getMailThreadRepresentationCache() {
        return mMailThreadRepresentationCache;
    }

    /**
     * The meta threads of the active account.
     */
    public synchronized MetaThreadsCache getMetaThreadsCache() {
        // Rebuilt only after onChanged has nulled it; the meta threads come from the meta thread
        // manager's own cache, keyed by generated id.
        if (mMetaThreadsCache == null) {
            mMetaThreadsCache = new MetaThreadsCache(mDataManager.getMailboxContext(), mDataManager);
            for (MetaThread metaThread : mDataManager.getMetaThreadManager().getMetaThreadsFromCache()) {
                mMetaThreadsCache.putInternal(metaThread.getGeneratedId(), metaThread);
            }
        }
        return mMetaThreadsCache;
    }

    private boolean listsThreads(String account, long folderId) {
        // Both the account's thread mode setting and the folder's own support must allow threads.
        return ThreadPreferenceActivity.isThreadModeEnabled(mContext, account) && MailBoxFolder.isThreadEnabled(folderId);
    }

    private <T> Dao<T, Integer> dao(Class<T> type) {
        return MailContentProvider.getDao(mContext, type);
    }

    /**
     * A folder's first items as read, by account and folder, with the count they were read for.
     */
    private static class Page<T> {
        final int mLimit;
        final List<T> mItems;

        Page(int limit, List<T> items) {
            mLimit = limit;
            mItems = items;
        }

        /**
         * Returns a copy, so callers may change it; a limit above the item count gives every item.
         * The limit must not be negative.
         */
        List<T> first(int limit) {
            return new ArrayList<>(mItems.subList(0, Math.min(limit, mItems.size())));
        }

        boolean covers(int limit) {
            // A page read for 50 serves any request up to 50. If that read got fewer than it asked
            // for, say 30, the folder holds no more, so a request for 100 is served those 30 too.
            // Had it got all 50, a request for 100 forces a new read.
            return limit <= mLimit || mItems.size() < mLimit;
        }
    }

    /**
     * The first mails of the active account's folders, newest first.
     */
    public class MailHeadersCache {
        private final Map<String, Page<MailMessage>> mPages = new HashMap<>();

        public List<MailMessage> getAll(long folderId, int limit) {
            synchronized (MailListCache.this) {
                // The key uses the active login at call time, so after an account switch the other
                // account's pages are used.
                String account = mDataManager.getActiveLogin();
                if (listsThreads(account, folderId)) {
                    return new ArrayList<>();
                }
                Page<MailMessage> page = mPages.get(account + "/" + folderId);
                if (page == null || !page.covers(limit)) {
                    try {
                        // Reads from offset 0 with the requested limit; the new page replaces the
                        // old one for the key.
                        page = new Page<>(limit, new LoadMessagesPage(mContext, new LoadMessagesPage.Params(account,
                                MailMessage.COL_NAME_FOLDER, folderId, 0, limit)).request(dao(MailMessage.class)).getList());
                    } catch (SQLException e) {
                        LOG.e("Cannot read mails", e);
                        // Nothing is stored on failure, so the next call tries the database again.
                        return new ArrayList<>();
                    }
                    mPages.put(account + "/" + folderId, page);
                }
                return page.first(limit);
            }
        }
    }

    /**
     * The first threads of the accounts' folders as each folder shows them, the latest message first.
     */
    public class MailThreadRepresentationCache {
        private final Map<String, Page<MailThreadRepresentation>> mPages = new HashMap<>();

        public List<MailThreadRepresentation> query(IndexQuery query) {
            synchronized (MailListCache.this) {
                // The query must hold an ACCOUNT string and a FOLDER Long; a missing folder fails
                // on unboxing with a NullPointerException.
                String account = (String) query.getValue(CacheIndexField.ACCOUNT);
                long folderId = (Long) query.getValue(CacheIndexField.FOLDER);
                if (!listsThreads(account, folderId)) {
                    return new ArrayList<>();
                }
                Page<MailThreadRepresentation> page = mPages.get(account + "/" + folderId);
                if (page == null || !page.covers(query.getLimit())) {
                    try {
                        page = new Page<>(query.getLimit(), new LoadThreadsPage(mContext, new LoadThreadsPage.Params(account,
                                folderId, 0, query.getLimit())).request(dao(MailThreadRepresentation.class)).getList());
                    } catch (SQLException e) {
                        LOG.e("Cannot read threads", e);
                        return new ArrayList<>();
                    }
                    mPages.put(account + "/" + folderId, page);
                }
                return page.first(query.getLimit());
            }
        }
    }
}
