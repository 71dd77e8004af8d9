/*
 * Base class for lists loaded page by page by container id: subclasses give the count, the sync
 * command and the page query, and may override onRefreshed and onGotMore. refresh and getMore
 * return loaders that run the subclass's sync command and then read stored items with page, using
 * the offset and limit in the loader's params. getFromCache reads only the stored first page, up
 * to the loader's limit, and runs no sync. Each loader calls back into the manager that made it,
 * so these hooks run for every loader it creates.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import java.util.List;

import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.ResultMapper;
import ru.pelraro.mailbox.cmd.SyncMailsCommand;
import ru.pelraro.mailbox.cmd.database.DatabaseCommand;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.EntityManager;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailListItem;

/**
 * Loads a list page by page: refresh and getMore merge the server's pages into the database, and the list is read
 * back from the stored items by the page command.
 */
abstract class PagedEntityManager<T extends MailListItem<?>, ID> extends BaseEntityManager<T, ID> {

    /**
     * The data manager's application context, shared by every loader and command this manager
     * creates.
     */
    final Context mContext;

    PagedEntityManager(CommonDataManager dataManager) {
        super(dataManager);
        mContext = dataManager.getApplicationContext();
    }

    /**
     * The list's count when it is refreshed; ABSENT_CONTAINER when its container is gone.
     */
    abstract int countOf(RefreshLoader<ID, T> loader, ID id) throws AccessibilityException;

    /**
     * Makes the command that fetches a page from the server and merges it into the database; both
     * refresh and getMore use it.
     */
    abstract SyncMailsCommand<?, ?, ?> createSyncCmd(LoadMailsParams<ID> params, RequestInitiator initiator);

    /**
     * Reads a page of the stored list.
     */
    abstract DatabaseCommand<?, T, Integer> page(String account, ID id, int offset, int limit);

    /**
     * Runs after a refresh loader's sync; it does nothing unless a subclass overrides it.
     */
    void onRefreshed(LoadMailsParams<ID> params, Command<?, ?> command) {
    }

    /**
     * Runs after a getMore loader's sync; it does nothing unless a subclass overrides it.
     */
    void onGotMore(LoadMailsParams<ID> params, Command<?, ?> command) {
    }

    @Override
    public EntityManager.EntityLoader<Void, ?> refresh(final ID id) {
        // Each call makes a new loader; id is captured so the count and the page reads use the
        // container that was asked for.
        return new RefreshLoader<ID, T>(mContext, getDataManager(), id) {
            @Override
            public int countOf() throws AccessibilityException {
                return PagedEntityManager.this.countOf(this, id);
            }

            @Override
            void onSyncCompleted(LoadMailsParams<ID> params, Command<?, ?> command) {
                onRefreshed(params, command);
            }

            @Override
            SyncMailsCommand<?, ?, ?> createSyncCmd(LoadMailsParams<ID> params, RequestInitiator initiator) {
                return PagedEntityManager.this.createSyncCmd(params, initiator);
            }

            @Override
            Command<?, ?> createLocalCmd(LoadMailsParams<ID> params) {
                // The stored page is read with the offset and limit from the params the loader
                // built, not with fixed values.
                return page(params.getAccount(), id, params.getOffset(), params.getLimit());
            }
        };
    }

    @Override
    public EntityManager.BaseEntityLoader<Void, ?> getMore(final ID id, int offset) {
        // Starts at the given offset; its sync completion goes to onGotMore rather than
        // onRefreshed, and it gives no count.
        return new GetMoreLoader<ID, T>(mContext, getDataManager(), id, offset) {
            @Override
            void onSyncCompleted(LoadMailsParams<ID> params, Command<?, ?> command) {
                onGotMore(params, command);
            }

            @Override
            SyncMailsCommand<?, ?, ?> createSyncCmd(LoadMailsParams<ID> params, RequestInitiator initiator) {
                return PagedEntityManager.this.createSyncCmd(params, initiator);
            }

            @Override
            Command<?, ?> createLocalCmd(LoadMailsParams<ID> params) {
                return page(params.getAccount(), id, params.getOffset(), params.getLimit());
            }
        };
    }

    @Override
    public EntityManager.BaseEntityLoader<ObservableFuture<List<T>>, ?> getFromCache(final ID id) {
        // Reads from the database only; no server sync runs.
        return new FromCacheLoader<ID, T, FromCacheLoader<ID, T, ?>>(mContext, getDataManager(), id) {
            @Override
            protected ObservableFuture<List<T>> loadInternal() {
                // Always starts at offset 0 and reads up to the loader's mLimit rows; the account
                // is the login of the loader's mailbox context.
                return page(getMailboxContext().getProfile().getLogin(), id, 0, mLimit)
                        .execute(ArbiterFactory.getInstance(getContext()))
                        .map(new ResultMapper<AsyncDbHandler.CommonResponse<T, Integer>, List<T>>() {
                            @Override
                            public List<T> apply(AsyncDbHandler.CommonResponse<T, Integer> response) {
                                return response.getList();
                            }
                        });
            }
        };
    }

    /**
     * The folder's message count, after the loader's access checks.
     */
    static int folderCount(RefreshLoader<Long, ?> loader, Long folderId) throws AccessibilityException {
        // The checks run before the folder is read, so an AccessibilityException ends the count
        // before the folder is looked up.
        loader.getAccessChecker().executeChecks();
        MailBoxFolder folder = loader.getDataManager().getFolder(loader.getAccessCallBackHolder(), folderId);
        // Only a null folder means the container is gone; a stored folder with no messages gives
        // 0, not ABSENT_CONTAINER.
        return folder == null ? ABSENT_CONTAINER : folder.getMessagesCount();
    }
}
