package ru.pelraro.mailbox.cmd;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.cmd.database.DatabaseCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.SearchMailsRequestCommand;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailMessage;

/**
 * Searches the server for a page of mails and stores the mails found, so the search list (a search among the
 * stored mails) shows them. Ends OK with the number found on the server in all.
 */
public class SearchMailsCommand extends SyncMailsCommand<MailMessage, MailboxSearch, Void> {

    private final Command<?, ?> mRequest;
    private final LoadMailsParams<MailboxSearch> mParams;

    public SearchMailsCommand(Context context, LoadMailsParams<MailboxSearch> params) {
        super(context, params);
        mParams = params;
        mRequest = params.getMailboxContext().getTransport().createSearchCommand(context, params.getMailboxContext(),
                params.getOffset(), params.getLimit(), 0, -1, params.getContainerId());
        // The search is the only step queued at first; the store step is added once the search
        // succeeds.
        addCommand(mRequest);
        // NOT_EXECUTED until the search reports.
        setResult(new CommandStatus.NOT_EXECUTED<>());
    }

    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) {
        R result = super.onExecuteCommand(command, context);
        if (command == mRequest && result instanceof CommandStatus.OK) {
            SearchMailsRequestCommand.Result found = (SearchMailsRequestCommand.Result) ((CommandStatus.OK<?>) result).getData();
            // Stored with the page params, whose offset and limit bound which old hits are
            // dropped.
            addCommand(new StoreMessages(mContext, found.getMessages(), mParams));
            // OK carries the server's total of hits, not the page size. It is set before the store
            // step runs.
            setResult(new CommandStatus.OK<>(new LoadMailsCommand.Result(found.getTotal())));
        } else if (command == mRequest) {
            // Any other search result becomes this command's own, and no store step is queued.
            setResult(result);
        }
        return result;
    }

    /**
     * Stores the page's messages, each in place of the stored one of its id, and drops the stored hits of the
     * search within the page's span that the server no longer returned.
     */
    static class StoreMessages extends DatabaseCommand<List<MailMessage>, MailMessage, Integer> {

        private final LoadMailsParams<MailboxSearch> mPage;

        StoreMessages(Context context, List<MailMessage> messages, LoadMailsParams<MailboxSearch> page) {
            super(context, MailMessage.class, messages);
            mPage = page;
        }

        @Override
        public AsyncDbHandler.CommonResponse<MailMessage, Integer> request(Dao<MailMessage, Integer> dao) throws SQLException {
            // Stale hits are dropped first. The drop excludes the page's ids, so none of the
            // messages stored next are lost.
            int dropped = dropMissing(dao);
            for (MailMessage message : getParams()) {
                // Deletes by account and id, then creates, so an already stored message is
                // replaced whole.
                DeleteBuilder<MailMessage, Integer> delete = dao.deleteBuilder();
                delete.where().eq(MailMessage.COL_NAME_ACCOUNT, new SelectArg(message.getAccountName()))
                        .and().eq(MailMessage.COL_NAME_ID, new SelectArg(message.getId()));
                delete.delete();
                dao.create(message);
            }
            // Listeners of the account's mails are told only when something was stored or dropped.
            if (!getParams().isEmpty() || dropped > 0) {
                ru.pelraro.mailbox.content.impl.CommonDataManager.from(getContext())
                        .notifyResourceChanged(MailMessage.getContentUri(mPage.getAccount()));
            }
            // Counts the messages stored; dropped ones are not included.
            return new AsyncDbHandler.CommonResponse<>(getParams().size());
        }

        /**
         * Deletes the stored hits the page does not hold, between its newest (or the top, for the first page) and
         * its oldest message (or the bottom, for a page that ends the hits).
         */
        private int dropMissing(Dao<MailMessage, Integer> dao) throws SQLException {
            List<SelectArg> returned = new ArrayList<>();
            for (MailMessage message : getParams()) {
                returned.add(new SelectArg(message.getId()));
            }
            MailSearchQueryBuilder builder = new MailSearchQueryBuilder(dao);
            // The search's own filters keep the drop to stored hits of this search.
            mPage.getContainerId().applyFilters(builder);
            Where<MailMessage, Integer> where = builder.getWhere().and().eq(MailMessage.COL_NAME_ACCOUNT, new SelectArg(mPage.getAccount()))
                    .and().notIn(MailMessage.COL_NAME_ID, returned.toArray());
            // Past the first page, only hits up to the page's first id are dropped. An empty page
            // sets no upper bound.
            if (mPage.getOffset() > 0 && !returned.isEmpty()) {
                where.and().le(MailMessage.COL_NAME_ID, new SelectArg(getParams().get(0).getId()));
            }
            // A full page may not end the hits, so the drop stops at its last id; a shorter page
            // ends them and sets no lower bound. E.g. offset 20, limit 20 and 20 returned drop
            // only stored hits between the first and last returned ids. Offset 0 with 5 returned
            // drops every stored hit of the search outside the page.
            if (getParams().size() >= mPage.getLimit()) {
                where.and().ge(MailMessage.COL_NAME_ID, new SelectArg(getParams().get(getParams().size() - 1).getId()));
            }
            List<MailMessage> missing = builder.getQueryBuilder().query();
            if (!missing.isEmpty()) {
                dao.delete(missing);
            }
            return missing.size();
        }
    }
}
