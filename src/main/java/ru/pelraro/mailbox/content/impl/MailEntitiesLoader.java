/*
 * Loads the mail list of one folder, keyed by folder id, in three ways: a full refresh, a further
 * page, or an in-memory read from caches. Refresh and get-more loaders each pair a server sync
 * command with a local database command, both guarded by a pending folder access check. They
 * differ in their analytics event and in what they do after a sync completes. Meta threads are
 * merged into a folder only when the folder is incoming, merging was enabled at construction and
 * the profile's thread preference allows it.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.MailCommandFactoryLocator;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.DetachedContext;
import ru.pelraro.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.database.DatabaseLoadMailsCommand;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.SyncMailsCommand;
import ru.pelraro.mailbox.cmd.ServerLoadMailsCommand;
import ru.pelraro.mailbox.cmd.LoadMailsFromCacheCommand;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.EntityManager;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailListItem;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.mailbox.content.cache.CacheIndexField;
import ru.pelraro.mailbox.content.cache.IndexQuery;

public class MailEntitiesLoader extends BaseEntityManager<MailListItem<?>, Long> {

    private final Context mContext;
    /**
     * True unless the two-argument constructor is given false; the single-argument constructor
     * always enables it.
     */
    private final boolean mMergeMetaThreads;

    public MailEntitiesLoader(CommonDataManager dataManager) {
        this(dataManager, true);
    }

    public MailEntitiesLoader(CommonDataManager dataManager, boolean mergeMetaThreads) {
        super(dataManager);
        this.mContext = dataManager.getApplicationContext();
        this.mMergeMetaThreads = mergeMetaThreads;
    }

    @Override
    public EntityManager.EntityLoader<Void, ?> refresh(final Long folderId) {
        // mQueryParam inside these anonymous loaders is the folder id passed in.
        return new RefreshLoader<Long, MailListItem<?>>(mContext, getDataManager(), folderId) {

            @Override
            public int countOf() throws AccessibilityException {
                // The checks run before any folder lookup, so a failed access check surfaces as
                // AccessibilityException rather than as a count.
                getAccessChecker().executeChecks();
                return getTotalCount(getAccessCallBackHolder(), mQueryParam);
            }

            private int getTotalCount(AccessCallBackHolder accessCallBackProxy, Long folderId) {
                MailBoxFolder mailBoxFolder = getDataManager().getFolder(accessCallBackProxy,
                        folderId);
                // Returns -1 when the data manager has no such folder, so callers can tell an
                // unknown folder from an empty one (0).
                return mailBoxFolder == null ? -1 : mailBoxFolder.getMessagesCount();
            }

            @Override
            void onSyncCompleted(LoadMailsParams<Long> params, Command<?, ?> cmd) {
                // After a refresh sync, triggers prefetching for the synced folder.
                getDataManager().prefetchOnCheckNew(params.getContainerId());
            }

            @Analytics
            @Override
            SyncMailsCommand<?, ?, ?> createSyncCmd(LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
                // The server command is created through the locator with the initiator attached.
                // The tracking event is then sent only when the loader's context is not a
                // DetachedContext, so background loads are not counted.
                final ServerLoadMailsCommand serverCmd = MailCommandFactoryLocator.from(MailEntitiesLoader.this.mContext).
                        withInitiator(requestInitiator).create(params);
                final Context context = getContext();
                Map<String, String> params1 = new LinkedHashMap<>();
                params1.put("Event", String.valueOf("ServerRequest_Update"));
                if (!(context instanceof DetachedContext)) {
                    AnalyticsTracker.getInstance(context).trackEvent("MessageList_Event", params1);
                }
                return serverCmd;
            }

            @Override
            Command<?, ?> createLocalCmd(LoadMailsParams<Long> params) {
                // The meta-thread flag is computed on each call, so a change of preference takes
                // effect on the next load.
                return new DatabaseLoadMailsCommand(MailEntitiesLoader.this.mContext, params, isMetaThreadsAllowed(mQueryParam, getMailboxContext()));
            }

            @Override
            protected PendingAccessChecker addLoadAccessChecking(PendingAccessChecker accessChecker) {
                return accessChecker.addPendingFolderAccessCheck(mQueryParam);
            }
        };
    }

    @Override
    public EntityManager.BaseEntityLoader<Void, ?> getMore(final Long id, int limit) {
        return new GetMoreLoader<Long, MailListItem<?>>(mContext, getDataManager(), id, limit) {
            @Override
            void onSyncCompleted(LoadMailsParams<Long> params, Command<?, ?> cmd) {
                // After a get-more sync, signals a change on the account's mail message URI
                // instead of prefetching as refresh does.
                getDataManager().notifyResourceChanged(
                        MailMessage.getContentUri(params.getAccount()));
            }

            @Override
            @Analytics
            SyncMailsCommand<?, ?, ?> createSyncCmd(LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
                final ServerLoadMailsCommand serverCmd = MailCommandFactoryLocator.from(MailEntitiesLoader.this.mContext).
                        withInitiator(requestInitiator).create(params);
                final Context context = getContext();
                Map<String, String> params1 = new LinkedHashMap<>();
                // Same tracking rules as refresh; only the event value differs, which separates
                // more-page requests from updates in analytics.
                params1.put("Event", String.valueOf("ServerRequest_GetMore"));
                if (!(context instanceof DetachedContext)) {
                    AnalyticsTracker.getInstance(context).trackEvent("MessageList_Event", params1);
                }
                return serverCmd;
            }

            @Override
            Command<?, ?> createLocalCmd(LoadMailsParams<Long> params) {
                return new DatabaseLoadMailsCommand(MailEntitiesLoader.this.mContext, params, isMetaThreadsAllowed(mQueryParam, getMailboxContext()));
            }

            @Override
            protected PendingAccessChecker addLoadAccessChecking(PendingAccessChecker accessChecker) {
                return accessChecker.addPendingFolderAccessCheck(mQueryParam);
            }
        };
    }

    @Override
    public EntityManager.BaseEntityLoader<ObservableFuture<List<MailListItem<?>>>, ?> getFromCache(final Long id) {
        return new FromCacheLoader<Long, MailListItem<?>, FromCacheLoader<Long, MailListItem<?>, ?>>(mContext, getDataManager(), id) {

            @Override
            protected PendingAccessChecker addLoadAccessChecking(PendingAccessChecker accessChecker) {
                return accessChecker.addPendingFolderAccessCheck(id);
            }

            @Override
            protected ObservableFuture<List<MailListItem<?>>> loadInternal() {
                // Copies each cache result into a new list before building the params, so the
                // command works on lists it alone holds. Headers and threads are capped at mLimit,
                // meta threads are not.
                final LoadMailsFromCacheCommand.CacheLoadParams params = new LoadMailsFromCacheCommand.CacheLoadParams(
                        new ArrayList<>(getMailMessages()),
                        new ArrayList<>(getThreads()),
                        new ArrayList<>(getMetaThreads()),
                        id,
                        mLimit);
                // Runs on the arbiter from ArbiterFactory and returns its future without waiting
                // for the result.
                return new LoadMailsFromCacheCommand(params)
                        .execute(ArbiterFactory.getInstance(getContext()));
            }

            private List<MailThreadRepresentation> getThreads() {
                final String account = getMailboxContext().getProfile().getLogin();
                // Thread representations are selected by both folder and the current profile's
                // login, so threads of other accounts in the same cache are excluded.
                return mManager.getCache().getMailThreadRepresentationCache()
                        .query(new IndexQuery.Builder(CacheIndexField.FOLDER, mQueryParam)
                                .and(CacheIndexField.ACCOUNT, account).limit(mLimit).build());
            }

            private List<MailMessage> getMailMessages() {
                return mManager.getCache().getMailHeadersCache()
                        .getAll(mQueryParam, mLimit);
            }

            private List<MetaThread> getMetaThreads() {
                if (isMetaThreadsAllowed(mQueryParam, getMailboxContext())) {
                    // Returns every cached meta thread, without filtering by folder or limit.
                    return mManager.getCache().getMetaThreadsCache().getAll();
                } else {
                    return Collections.emptyList();
                }
            }
        };
    }

    public boolean isMetaThreadsAllowed(long folderId, MailboxContext mailboxContext) {
        // Checks are ordered so the preference is read only for incoming folders with merging on;
        // for any other folder the result is false whatever the preference says.
        return MailBoxFolder.isIncoming(folderId) && mMergeMetaThreads &&
                ThreadPreferenceActivity.isMetaThreadsEnabled(mContext, mailboxContext.getProfile());
    }

    @Override
    public String[] getContentTypes() {
        // Content types this manager handles: folder lists and both list and item forms of
        // messages, thread representations and meta threads.
        return new String[]{
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_message",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_thread_representation",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_thread_representation",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.meta_threads",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.meta_threads",
        };
    }
}
