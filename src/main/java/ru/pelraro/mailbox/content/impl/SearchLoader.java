package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.LoadMailsCommand;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.ResultMapper;
import ru.pelraro.mailbox.cmd.SearchMailsCommand;
import ru.pelraro.mailbox.cmd.SyncMailsCommand;
import ru.pelraro.mailbox.cmd.database.SearchLocalCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.cmd.server.SyncCommandWrapper;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.EntityManager;
import ru.pelraro.mailbox.content.MailMessage;

/**
 * Loads the mails a search finds: the server's pages are stored, and the list is the search among the stored
 * mails. Its count is the number the server found.
 */
public class SearchLoader extends BaseEntityManager<MailMessage, MailboxSearch> {

    private final Context mContext;
    private final Map<MailboxSearch, Long> mFoundOnServer = new ConcurrentHashMap<>();

    public SearchLoader(CommonDataManager dataManager) {
        super(dataManager);
        mContext = dataManager.getApplicationContext();
    }

    @Override
    public EntityManager.EntityLoader<Void, ?> refresh(final MailboxSearch search) {
        return new RefreshLoader<MailboxSearch, MailMessage>(mContext, getDataManager(), search) {
            @Override
            public int countOf() throws AccessibilityException {
                getAccessChecker().executeChecks();
                Long found = mFoundOnServer.get(search);
                return found == null ? 0 : found.intValue();
            }

            @Override
            void onSyncCompleted(LoadMailsParams<MailboxSearch> params, Command<?, ?> command) {
                remember(search, command);
            }

            @Override
            SyncMailsCommand<?, ?, ?> createSyncCmd(LoadMailsParams<MailboxSearch> params, RequestInitiator initiator) {
                return new SearchMailsCommand(mContext, params);
            }

            @Override
            Command<?, ?> createLocalCmd(LoadMailsParams<MailboxSearch> params) {
                return localSearch(params.getAccount(), search, params.getOffset(), params.getLimit());
            }
        };
    }

    @Override
    public EntityManager.BaseEntityLoader<Void, ?> getMore(final MailboxSearch search, int offset) {
        return new GetMoreLoader<MailboxSearch, MailMessage>(mContext, getDataManager(), search, offset) {
            @Override
            void onSyncCompleted(LoadMailsParams<MailboxSearch> params, Command<?, ?> command) {
                remember(search, command);
            }

            @Override
            SyncMailsCommand<?, ?, ?> createSyncCmd(LoadMailsParams<MailboxSearch> params, RequestInitiator initiator) {
                return new SearchMailsCommand(mContext, params);
            }

            @Override
            Command<?, ?> createLocalCmd(LoadMailsParams<MailboxSearch> params) {
                return localSearch(params.getAccount(), search, params.getOffset(), params.getLimit());
            }
        };
    }

    @Override
    public EntityManager.BaseEntityLoader<ObservableFuture<List<MailMessage>>, ?> getFromCache(final MailboxSearch search) {
        return new FromCacheLoader<MailboxSearch, MailMessage, FromCacheLoader<MailboxSearch, MailMessage, ?>>(mContext, getDataManager(), search) {
            @Override
            protected ObservableFuture<List<MailMessage>> loadInternal() {
                return localSearch(getMailboxContext().getProfile().getLogin(), search, 0, mLimit)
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
        return new String[]{"vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message"};
    }

    private SearchLocalCommand localSearch(String account, MailboxSearch search, int offset, int limit) {
        return new SearchLocalCommand(mContext, new SearchLocalCommand.Params(account, search, offset, limit));
    }

    private void remember(MailboxSearch search, Command<?, ?> command) {
        Object result = (command instanceof SyncCommandWrapper ? ((SyncCommandWrapper<?>) command).getCommand() : command).getResult();
        if (result instanceof CommandStatus.OK && ((CommandStatus.OK<?>) result).getData() instanceof LoadMailsCommand.Result) {
            mFoundOnServer.put(search, ((LoadMailsCommand.Result) ((CommandStatus.OK<?>) result).getData()).getNewCount());
        }
    }
}
