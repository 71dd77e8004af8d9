package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import java.util.List;

import ru.pelraro.MailCommandFactoryLocator;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.ResultMapper;
import ru.pelraro.mailbox.cmd.SyncMailsCommand;
import ru.pelraro.mailbox.cmd.database.LoadThreadsPage;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.EntityManager;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailThreadRepresentation;

/**
 * Loads the threads of a folder as the folder shows them: the folder's pages from the server are merged into the
 * database, and the list is read from the stored threads. Its count is the folder's message count.
 */
public class ThreadsLoader extends BaseEntityManager<MailThreadRepresentation, Long> {

    private final Context mContext;

    public ThreadsLoader(CommonDataManager dataManager) {
        super(dataManager);
        mContext = dataManager.getApplicationContext();
    }

    @Override
    public EntityManager.EntityLoader<Void, ?> refresh(final Long folderId) {
        return new RefreshLoader<Long, MailThreadRepresentation>(mContext, getDataManager(), folderId) {
            @Override
            public int countOf() throws AccessibilityException {
                getAccessChecker().executeChecks();
                MailBoxFolder folder = getDataManager().getFolder(getAccessCallBackHolder(), folderId);
                return folder == null ? ABSENT_CONTAINER : folder.getMessagesCount();
            }

            @Override
            void onSyncCompleted(LoadMailsParams<Long> params, Command<?, ?> command) {
            }

            @Override
            SyncMailsCommand<?, ?, ?> createSyncCmd(LoadMailsParams<Long> params, RequestInitiator initiator) {
                return MailCommandFactoryLocator.from(mContext).withInitiator(initiator).create(params);
            }

            @Override
            Command<?, ?> createLocalCmd(LoadMailsParams<Long> params) {
                return page(params.getAccount(), folderId, params.getOffset(), params.getLimit());
            }
        };
    }

    @Override
    public EntityManager.BaseEntityLoader<Void, ?> getMore(final Long folderId, int offset) {
        return new GetMoreLoader<Long, MailThreadRepresentation>(mContext, getDataManager(), folderId, offset) {
            @Override
            void onSyncCompleted(LoadMailsParams<Long> params, Command<?, ?> command) {
            }

            @Override
            SyncMailsCommand<?, ?, ?> createSyncCmd(LoadMailsParams<Long> params, RequestInitiator initiator) {
                return MailCommandFactoryLocator.from(mContext).withInitiator(initiator).create(params);
            }

            @Override
            Command<?, ?> createLocalCmd(LoadMailsParams<Long> params) {
                return page(params.getAccount(), folderId, params.getOffset(), params.getLimit());
            }
        };
    }

    @Override
    public EntityManager.BaseEntityLoader<ObservableFuture<List<MailThreadRepresentation>>, ?> getFromCache(final Long folderId) {
        return new FromCacheLoader<Long, MailThreadRepresentation, FromCacheLoader<Long, MailThreadRepresentation, ?>>(mContext, getDataManager(), folderId) {
            @Override
            protected ObservableFuture<List<MailThreadRepresentation>> loadInternal() {
                return page(getMailboxContext().getProfile().getLogin(), folderId, 0, mLimit)
                        .execute(ArbiterFactory.getInstance(getContext()))
                        .map(new ResultMapper<AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer>, List<MailThreadRepresentation>>() {
                            @Override
                            public List<MailThreadRepresentation> apply(AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> response) {
                                return response.getList();
                            }
                        });
            }
        };
    }

    @Override
    public String[] getContentTypes() {
        return new String[]{
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_thread_representation",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_thread_representation",
        };
    }

    private LoadThreadsPage page(String account, long folderId, int offset, int limit) {
        return new LoadThreadsPage(mContext, new LoadThreadsPage.Params(account, folderId, offset, limit));
    }
}
