/*
 * Checks whether an email address, passed as the command's params, belongs to a system contact,
 * running on the executor named IPC. Without contacts permission it skips the lookup and says so,
 * so callers can tell a missing permission from a missing contact.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.mailbox.content.Permission;
import ru.pelraro.mailbox.content.contact.Contact;
import ru.pelraro.mailbox.content.contact.SystemContactsProviderHelper;

public class CheckContactExistsCommand extends Command {
    private Context context;

    public CheckContactExistsCommand(Context context, String email) {
        super(email);
        this.context = context;
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getSingleCommandExecutor("IPC");
    }

    /**
     * Returns (false, false) without permission and (true, true) at the first contact whose email
     * equals the param exactly, case included. Otherwise it returns (true, false), which covers a
     * null param too.
     */
    protected ContactCheckResult findContact(CommandContext commandContext) {
        if (hasContactsPermission()) {
            for (Contact contact : SystemContactsProviderHelper.getSystemContacts(context, true, false)) {
                if ((getParams() != null && ((String) getParams()).equals(contact.getEmail())))
                    return new ContactCheckResult(true, true);
            }
            return new ContactCheckResult(true, false);
        } else {
            return new ContactCheckResult(false, false);
        }
    }

    protected boolean hasContactsPermission() {
        return Permission.READ_CONTACTS.isGranted(context);
    }

    @Override
    protected Object onExecute(CommandContext commandContext) {
        return findContact(commandContext);
    }

    /**
     * Pairs whether the lookup could run with whether it matched; the code above only sets found
     * to true when hasPermission is true.
     */
    public static class ContactCheckResult {
        private final boolean hasPermission;
        private final boolean found;

        public ContactCheckResult(boolean hasPermission, boolean found) {
            this.hasPermission = hasPermission;
            this.found = found;
        }

        public boolean getHasPermission() {
            return hasPermission;
        }

        public boolean getFound() {
            return found;
        }
    }
}
