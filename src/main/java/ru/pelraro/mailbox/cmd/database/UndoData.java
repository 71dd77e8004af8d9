package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.arbiter.DoneObserver;
import ru.pelraro.mailbox.cmd.Cancelable;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * What it takes to take back an edit of an account's mails: the rows it changed, as they were, and its server
 * request still waiting in the sync queue.
 */
public class UndoData {

    private final String mAccount;
    private final UndoHolder mUndoHolder;
    private final Cancelable mServerRequest;

    public UndoData(String account, UndoHolder undoHolder, Cancelable serverRequest) {
        mAccount = account;
        mUndoHolder = undoHolder;
        mServerRequest = serverRequest;
    }

    /**
     * Drops the server request (a request already sent stays sent) and writes the rows back; the observers of the
     * account's mails are told once they are back.
     */
    public void undo(final Context context) {
        // The request is cancelled before the rows are written back, so a request still in the
        // queue is not sent after the undo.
        mServerRequest.cancel();
        new RestoreUndoHolder(context, mUndoHolder).execute(ArbiterFactory.getInstance(context))
                .observe(Schedulers.getDefault(), new DoneObserver<AsyncDbHandler.CommonResponse<MailMessage, Integer>>() {
                    @Override
                    public void onDone(AsyncDbHandler.CommonResponse<MailMessage, Integer> result) {
                        // The notification comes only after the restore is done, so observers read
                        // the restored rows. It runs on the default scheduler.
                        CommonDataManager.from(context).notifyResourceChanged(MailMessage.getContentUri(mAccount));
                    }
                });
    }
}
