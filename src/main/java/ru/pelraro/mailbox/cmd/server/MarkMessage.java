/*
 * Sends a mark request for a set of messages and ignores the answer's content, giving an empty
 * CommandResult on OK. Its params map the MarkOperation to the word sent in the POST "mark" field.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.cmd.CommandResult;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Sets or clears the flag or the unread mark of messages on the server ("mark" is flag, unflag, unread or read).
 */
@UrlPath(path = {"cgi-bin", "markmsg"})
@Authorization(type = "LEGACY_MPOP", handler = MailAuthorization.MpopHandler.class)
public class MarkMessage extends BaseMoveMessageRequest<MarkMessage.Params, CommandResult> {

    public MarkMessage(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected CommandResult onPostExecuteRequest(NetworkCommand.Response response) {
        return new CommandResult();
    }

    public static class Params extends BaseMoveMessageRequest.Params {

        @Param(method = HttpMethod.POST, name = "mark")
        private final String mMark;

        public Params(MailboxContext context, MarkOperation operation, String... uids) {
            super(context, uids);
            // FLAG_SET, FLAG_UNSET and UNREAD_SET have their own words; every other operation
            // falls to the default and is sent as "read".
            switch (operation) {
                case FLAG_SET:
                    mMark = "flag";
                    break;
                case FLAG_UNSET:
                    mMark = "unflag";
                    break;
                case UNREAD_SET:
                    mMark = "unread";
                    break;
                default:
                    mMark = "read";
            }
        }

        @Override
        public boolean equals(Object o) {
            // super.equals has already checked that o is of the same class, so the cast holds;
            // params differing only in the mark word are not equal.
            return super.equals(o) && mMark.equals(((Params) o).mMark);
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + mMark.hashCode();
        }
    }
}
