package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.ResultMapper;
import ru.pelraro.mailbox.cmd.SyncMailsCommand;
import ru.pelraro.mailbox.cmd.ThreadMailsCommand;
import ru.pelraro.mailbox.cmd.database.LoadMessagesPage;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.EntityManager;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailMessage;

/**
 * Loads the messages of a thread (in all its folders): pages from the server are merged into the database, and the
 * list is read from the stored messages of the thread, which are also its count.
 */
public class ThreadMessagesLoader extends BaseEntityManager<MailMessage, String> {

    private final Context mContext;

    public ThreadMessagesLoader(CommonDataManager dataManager) {
        super(dataManager);
        mContext = dataManager.getApplicationContext();
    }

    @Override
    public EntityManager.EntityLoader<Void, ?> refresh(final String threadId) {
        return new RefreshLoader<String, MailMessage>(mContext, getDataManager(), threadId) {
            @Override
            public int countOf() throws AccessibilityException {
                getAccessChecker().executeChecks();
                try {
                    return (int) MailContentProvider.<MailMessage, Integer>getDao(mContext, MailMessage.class).queryBuilder().where()
                            .eq(MailMessage.COL_NAME_ACCOUNT, new SelectArg(getMailboxContext().getProfile().getLogin()))
                            .and().eq("thread_id", new SelectArg(threadId)).countOf();
                } catch (SQLException e) {
                    throw new AccessibilityException("Cannot count the messages of thread " + threadId + ": " + e.getMessage());
                }
            }

            @Override
            void onSyncCompleted(LoadMailsParams<String> params, Command<?, ?> command) {
            }

            @Override
            SyncMailsCommand<?, ?, ?> createSyncCmd(LoadMailsParams<String> params, RequestInitiator initiator) {
                return new ThreadMailsCommand(mContext, params);
            }

            @Override
            Command<?, ?> createLocalCmd(LoadMailsParams<String> params) {
                return page(params.getAccount(), threadId, params.getOffset(), params.getLimit());
            }
        };
    }

    @Override
    public EntityManager.BaseEntityLoader<Void, ?> getMore(final String threadId, int offset) {
        return new GetMoreLoader<String, MailMessage>(mContext, getDataManager(), threadId, offset) {
            @Override
            void onSyncCompleted(LoadMailsParams<String> params, Command<?, ?> command) {
                getDataManager().notifyResourceChanged(MailMessage.getContentUri(params.getAccount()));
            }

            @Override
            SyncMailsCommand<?, ?, ?> createSyncCmd(LoadMailsParams<String> params, RequestInitiator initiator) {
                return new ThreadMailsCommand(mContext, params);
            }

            @Override
            Command<?, ?> createLocalCmd(LoadMailsParams<String> params) {
                return page(params.getAccount(), threadId, params.getOffset(), params.getLimit());
            }
        };
    }

    @Override
    public EntityManager.BaseEntityLoader<ObservableFuture<List<MailMessage>>, ?> getFromCache(final String threadId) {
        return new FromCacheLoader<String, MailMessage, FromCacheLoader<String, MailMessage, ?>>(mContext, getDataManager(), threadId) {
            @Override
            protected ObservableFuture<List<MailMessage>> loadInternal() {
                return page(getMailboxContext().getProfile().getLogin(), threadId, 0, mLimit)
                        .execute(ArbiterFactory.getInstance(getContext()))
                        .map(new ResultMapper<AsyncDbHandler.CommonResponse<MailMessage, Integer>, List<MailMessage>>() {
                            @Override
                            public List<MailMessage> apply(AsyncDbHandler.CommonResponse<MailMessage, Integer> response) {
                                return response.getList();
                            }
                        });
            }
        };
    }

    @Override
    public String[] getContentTypes() {
        return new String[]{
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_message",
        };
    }

    private LoadMessagesPage page(String account, String threadId, int offset, int limit) {
        return new LoadMessagesPage(mContext, new LoadMessagesPage.Params(account, "thread_id", threadId, offset, limit));
    }
}
