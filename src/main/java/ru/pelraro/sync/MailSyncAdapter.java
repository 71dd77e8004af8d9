/*
 * For the account being synced, reads every PendingSyncAction whose login equals the account name.
 * It matches each action's stored type string to a SyncActionType constant and runs that type's
 * command for the action's entity id. It waits for each command before going to the next action.
 */
package ru.pelraro.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.concurrent.ExecutionException;

import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.PendingSyncAction;
import ru.pelraro.mailbox.content.SyncActionType;

/**
 * The account's sync that {@link ru.pelraro.mailbox.cmd.server.SyncRequestCommand} asks Android for: each change
 * queued for the account is sent by the sync command of its {@link SyncActionType}, which drops it once sent.
 */
public class MailSyncAdapter extends AbstractThreadedSyncAdapter {

    public MailSyncAdapter(Context context) {
        // Passing true asks the base adapter to auto-initialize sync for accounts whose syncable
        // state is not yet set.
        super(context, true);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        try {
            for (PendingSyncAction action : MailContentProvider.<PendingSyncAction, Integer>getDao(getContext(),
                    PendingSyncAction.class).queryForEq("login", new SelectArg(account.name))) {
                for (SyncActionType type : SyncActionType.values()) {
                    // Matching compares the enum's toString with the stored string, so a stored
                    // type with no matching constant runs nothing.
                    if (type.toString().equals(action.getType())) {
                        // get() blocks the sync thread until the command completes, so actions run
                        // one at a time, in the order the query returns them.
                        type.getSyncActionsFactory().createSyncOperationCommand(getContext(), action.getEntityId())
                                .execute(ArbiterFactory.getInstance(getContext())).get();
                    }
                }
            }
        } catch (SQLException | InterruptedException | ExecutionException e) {
            // A database, interruption or command failure marks the sync result as a database
            // error and stops processing the remaining actions.
            syncResult.databaseError = true;
        }
    }
}
