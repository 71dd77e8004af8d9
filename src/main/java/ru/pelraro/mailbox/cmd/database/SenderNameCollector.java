/*
 * Gathers distinct non-empty sender display names from the first ten messages of an iterator, in
 * iteration order. It also keeps the subset of those names whose first message is unread and sits
 * among the first unreadLimit positions.
 */
package ru.pelraro.mailbox.cmd.database;

import android.text.TextUtils;

import com.j256.ormlite.dao.CloseableIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.mailbox.content.MailMessage;

class SenderNameCollector {

    private final List<String> names = new ArrayList<>();
    private final List<String> unreadNames = new ArrayList<>();

    private final int unreadLimit;

    SenderNameCollector(int unreadLimit) {
        this.unreadLimit = unreadLimit;
    }

    void collect(CloseableIterator<MailMessage> iterator) {
        // i counts every message read, including those with empty or repeated names. A name first
        // seen on a read message is never added to unreadNames, even if a later message from that
        // sender is unread. Repeated calls keep adding to the same lists.
        for (int i = 0; iterator.hasNext() && i < 10; i++) {
            MailMessage message = iterator.next();
            String from = message.getParsedFrom().getName();
            if (!TextUtils.isEmpty(from) && !names.contains(from)) {
                names.add(from);
                if (message.isUnread() && i < unreadLimit) {
                    unreadNames.add(from);
                }
            }
        }
    }

    List<String> getNames() {
        return Collections.unmodifiableList(names);
    }

    List<String> getUnreadNames() {
        return Collections.unmodifiableList(unreadNames);
    }
}
