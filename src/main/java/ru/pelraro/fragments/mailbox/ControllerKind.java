package ru.pelraro.fragments.mailbox;

/**
 * The kind of a mail list (a folder, a conversation, search results) as its controller shows it: its status
 * strip, which counts unread mails in a folder only.
 */
public class ControllerKind extends MailsItemDecoration {

    private ControllerKind(boolean showCounter) {
        // Only a folder list counts unread mails; threads and search results show no counter.
        super(showCounter);
    }

    public static ControllerKind forFolder() {
        return new ControllerKind(true);
    }

    public static ControllerKind forThread() {
        return new ControllerKind(false);
    }

    public static ControllerKind forSearch() {
        return new ControllerKind(false);
    }
}
