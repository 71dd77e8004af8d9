package ru.pelraro.mailbox.cmd;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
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

    public SearchMailsCommand(Context context, LoadMailsParams<MailboxSearch> params) {
        super(context, params);
        mRequest = params.getMailboxContext().getTransport().createSearchCommand(context, params.getMailboxContext(),
                params.getOffset(), params.getLimit(), 0, -1, params.getContainerId());
        addCommand(mRequest);
        setResult(new CommandStatus.NOT_EXECUTED<>());
    }

    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) {
        R result = super.onExecuteCommand(command, context);
        if (command == mRequest && result instanceof CommandStatus.OK) {
            SearchMailsRequestCommand.Result found = (SearchMailsRequestCommand.Result) ((CommandStatus.OK<?>) result).getData();
            addCommand(new StoreMessages(mContext, found.getMessages()));
            setResult(new CommandStatus.OK<>(new LoadMailsCommand.Result(found.getTotal())));
        } else if (command == mRequest) {
            setResult(result);
        }
        return result;
    }

    /**
     * Stores messages, each in place of the stored one of its id.
     */
    static class StoreMessages extends DatabaseCommand<List<MailMessage>, MailMessage, Integer> {

        StoreMessages(Context context, List<MailMessage> messages) {
            super(context, MailMessage.class, messages);
        }

        @Override
        public AsyncDbHandler.CommonResponse<MailMessage, Integer> request(Dao<MailMessage, Integer> dao) throws SQLException {
            for (MailMessage message : getParams()) {
                DeleteBuilder<MailMessage, Integer> delete = dao.deleteBuilder();
                delete.where().eq(MailMessage.COL_NAME_ACCOUNT, new SelectArg(message.getAccountName()))
                        .and().eq(MailMessage.COL_NAME_ID, new SelectArg(message.getId()));
                delete.delete();
                dao.create(message);
            }
            if (!getParams().isEmpty()) {
                ru.pelraro.mailbox.content.impl.CommonDataManager.from(getContext())
                        .notifyResourceChanged(MailMessage.getContentUri(getParams().get(0).getAccountName()));
            }
            return new AsyncDbHandler.CommonResponse<>(getParams().size());
        }
    }
}
