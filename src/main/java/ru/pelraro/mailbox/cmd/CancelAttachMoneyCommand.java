/*
 * Cancels every stored money attachment marked TO_CANCEL and reports one combined status. The
 * constructor adds a database select by that state. When the select finishes, each distinct
 * transaction gets a server cancel command if its login matches a stored account; otherwise it is
 * marked CANCELED locally. When a server cancel finishes with success or a bad-request reply, its
 * transaction is also marked CANCELED, while any other outcome clears allSucceeded. At completion,
 * allSucceeded picks between an OK and an ERROR status.
 */
package ru.pelraro.mailbox.cmd;

import android.accounts.Account;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import ru.pelraro.mailbox.cmd.database.SelectAttachMoneyByState;
import ru.pelraro.mailbox.cmd.database.UpdateAttachMoney;
import ru.pelraro.mailbox.cmd.database.UpdateAttachMoneyInternalState;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.CommandStatusUtils;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.BaseMailboxContext;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

public class CancelAttachMoneyCommand extends CommandGroup {

    private final Context context;
    /**
     * Starts true and is only ever cleared, so a single failed server cancel makes the whole run
     * report ERROR.
     */
    private boolean allSucceeded = true;

    public CancelAttachMoneyCommand(Context context) {
        // Keeps the application context so this command does not hold on to a shorter-lived
        // context it was given.
        this.context = context.getApplicationContext();
        addCommand(new SelectAttachMoneyByState(this.context, AttachMoney.State.TO_CANCEL));
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> cmd, CommandContext commandContext) {
        // The child runs first; its result is then inspected to decide which commands to add, and
        // is passed back unchanged.
        R executeResult = super.onExecuteCommand(cmd, commandContext);
        if (cmd instanceof SelectAttachMoneyByState) {
            AsyncDbHandler.CommonResponse response =
                    (AsyncDbHandler.CommonResponse) ((SelectAttachMoneyByState) cmd).getResult();
            List<AttachMoney> attachMoneyList = response.getList();
            if (attachMoneyList != null && !attachMoneyList.isEmpty()) {
                for (final AttachMoney attach : sortByTransactionId(attachMoneyList)) {
                    cancelAttachMoney(attach);
                }
            }
        } else if (cmd instanceof CancelTransactionCommand) {
            String transactionId = ((CancelTransactionCommand) cmd).getTransactionId();
            CommandStatus<?> result = (CommandStatus<?>) ((CancelTransactionCommand) cmd).getResult();
            // A bad-request reply counts as done, so that transaction is marked CANCELED like an
            // OK one. Any other status clears allSucceeded and adds no state update for it.
            if (!CommandStatusUtils.statusOK(result) && !isBadRequest(result)) {
                allSucceeded = false;
            } else {
                allSucceeded &= true;
                setStateCanceled(transactionId);
            }
        }
        return executeResult;
    }

    @NonNull
    private Iterable<AttachMoney> sortByTransactionId(List<AttachMoney> attachMoneyList) {
        TreeSet<AttachMoney> sortedSet = new TreeSet<>(new Comparator<AttachMoney>() {
            @Override
            public int compare(AttachMoney lhs, AttachMoney rhs) {
                return lhs.getTransactionId().compareTo(rhs.getTransactionId());
            }
        });
        sortedSet.addAll(attachMoneyList);
        return sortedSet;
    }

    /**
     * Adds a local update that moves this transaction to CANCELED.
     */
    private void setStateCanceled(String transactionId) {
        addCommand(new UpdateAttachMoneyInternalState(context,
                new UpdateAttachMoney.Params<>(transactionId, AttachMoney.State.CANCELED)));
    }

    @Override
    protected void onExecutionComplete() {
        // An empty selection never clears allSucceeded, so a run with nothing to cancel reports
        // OK.
        setResult(allSucceeded ? new CommandStatus.OK<>() : new CommandStatus.ERROR<>());
    }

    private boolean isBadRequest(CommandStatus<?> result) {
        return result instanceof CommandStatus.BAD_REQUEST;
    }

    /**
     * Without a stored account for the login there is no server call to make, so the entry is just
     * marked CANCELED.
     */
    private void cancelAttachMoney(final AttachMoney attach) {
        MailboxContext context = getMailboxContextByLogin(attach.getAccount());
        if (context != null) {
            addCommand(new CancelTransactionCommand(
                    this.context, context, attach.getTransactionId()));
        } else {
            // no stored account for this login
            setStateCanceled(attach.getTransactionId());
        }
    }

    @Nullable
    private MailboxContext getMailboxContextByLogin(@Nullable String login) {
        if (login == null) {
            return null;
        }
        for (MailboxProfile profile : CommonDataManager.from(context).getAccountsFromDB()) {
            if (TextUtils.equals(login, profile.getLogin())) {
                return BaseMailboxContext.from(new Account(login, "com.my.mail"), context);
            }
        }
        return null;
    }
}
