package ru.pelraro.mailbox.cmd.server;

import android.content.Context;
import android.net.Uri;

import ru.pelraro.mailbox.cmd.CommandResult;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Finishes a move the server may not have confirmed: tells the observers of the target folder that its content
 * changed and reports the move as done.
 */
class ProcessMovedMessages {

    private final Context mContext;
    private final long mFolderId;

    ProcessMovedMessages(Context context, long folderId) {
        mContext = context;
        mFolderId = folderId;
    }

    CommandStatus<?> execute() {
        CommonDataManager.from(mContext).notifyResourceChanged(Uri.parse("content://" + MailContentProvider.AUTHORITY
                + "/folder/" + mFolderId));
        return new CommandStatus.OK<>(new CommandResult());
    }
}
