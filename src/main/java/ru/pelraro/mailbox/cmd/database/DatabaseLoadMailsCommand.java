/*
 * Assembles one page into a single list. The account's meta threads come first, then a page of
 * threads read by LoadThreadsPage or a page of messages read by LoadMessagesPage. Each loader's
 * request is called here directly with a DAO fetched for its own type, so the whole page is read
 * within this one command. The combined list and its size form the response.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailListItem;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.MetaThread;

/**
 * Reads a page of a folder's list as the folder shows it: its threads in thread mode, else its messages, after the
 * account's meta threads on the first page when they are allowed.
 */
public class DatabaseLoadMailsCommand extends DatabaseCommand<LoadMailsParams<Long>, MailListItem<?>, Integer> {

    /**
     * Set by the caller; when false, no meta thread is read, even for the first page.
     */
    private final boolean mMetaThreadsAllowed;

    @SuppressWarnings("unchecked")
    public DatabaseLoadMailsCommand(Context context, LoadMailsParams<Long> params, boolean metaThreadsAllowed) {
        // The super constructor wants a Class of MailListItem. The double cast passes
        // MailMessage.class under that type, which only the compiler checks.
        super(context, (Class<MailListItem<?>>) (Class<?>) MailMessage.class, params);
        mMetaThreadsAllowed = metaThreadsAllowed;
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailListItem<?>, Integer> request(Dao<MailListItem<?>, Integer> dao) throws SQLException {
        LoadMailsParams<Long> params = getParams();
        String account = params.getAccount();
        long folderId = params.getContainerId();
        List<MailListItem<?>> items = new ArrayList<>();
        // Meta threads are read only at offset zero, so later pages do not repeat them. The limit
        // is passed unchanged to the page loaders, so meta threads come on top of it.
        if (mMetaThreadsAllowed && params.getOffset() == 0) {
            Dao<MetaThread, Integer> metaThreads = getDao(MetaThread.class);
            items.addAll(metaThreads.queryBuilder().where().eq(MetaThread.COL_NAME_ACCOUNT, new SelectArg(account)).query());
        }
        // Threads are listed only when both the account's thread-mode setting and the folder allow
        // them. If either is off, the plain message list is read.
        if (ThreadPreferenceActivity.isThreadModeEnabled(getContext(), account) && MailBoxFolder.isThreadEnabled(folderId)) {
            Dao<MailThreadRepresentation, Integer> threads = getDao(MailThreadRepresentation.class);
            // The thread page runs synchronously inside this command, and its list is appended
            // after any meta threads.
            items.addAll(new LoadThreadsPage(getContext(), new LoadThreadsPage.Params(account, folderId, params.getOffset(),
                    params.getLimit())).request(threads).getList());
        } else {
            Dao<MailMessage, Integer> messages = getDao(MailMessage.class);
            // Messages are selected by the folder column being equal to the folder id, with the
            // same offset and limit.
            items.addAll(new LoadMessagesPage(getContext(), new LoadMessagesPage.Params(account, MailMessage.COL_NAME_FOLDER, folderId,
                    params.getOffset(), params.getLimit())).request(messages).getList());
        }
        // The count is the size of the combined list, meta threads included.
        return new AsyncDbHandler.CommonResponse<>(items, items.size(), null);
    }
}
