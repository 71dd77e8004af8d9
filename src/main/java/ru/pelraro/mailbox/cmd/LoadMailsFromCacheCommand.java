package ru.pelraro.mailbox.cmd;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.MailListItem;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.MetaThread;

/**
 * Makes a folder's list from the cached items: the meta threads first, then the mails and threads, the latest
 * message first, up to the limit.
 */
public class LoadMailsFromCacheCommand extends Command<LoadMailsFromCacheCommand.CacheLoadParams, List<MailListItem<?>>> {

    /**
     * Orders by the text of the message ids, b before a, so the greater text comes first. Mails
     * and threads share this one order.
     */
    private static final Comparator<MailItem<?>> LATEST_FIRST = new Comparator<MailItem<?>>() {
        @Override
        public int compare(MailItem<?> a, MailItem<?> b) {
            return String.valueOf(b.getMailMessageId()).compareTo(String.valueOf(a.getMailMessageId()));
        }
    };

    public LoadMailsFromCacheCommand(CacheLoadParams params) {
        super(params);
    }

    @Override
    protected List<MailListItem<?>> onExecute(CommandContext context) {
        List<MailItem<?>> mails = new ArrayList<>();
        mails.addAll(getParams().mMessages);
        mails.addAll(getParams().mThreads);
        Collections.sort(mails, LATEST_FIRST);
        // Meta threads always lead and do not count toward the limit: 2 meta threads, 30 mails and
        // limit 20 give a list of 22.
        List<MailListItem<?>> items = new ArrayList<MailListItem<?>>(getParams().mMetaThreads);
        // The sublist is a view of mails, and addAll copies its elements into the returned list.
        items.addAll(mails.subList(0, Math.min(getParams().mLimit, mails.size())));
        return items;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getSingleCommandExecutor("COMPUTATION");
    }

    /**
     * The cached mails, threads and meta threads of a folder (its id is not needed to merge them), and how many
     * mails and threads the list takes.
     */
    public static class CacheLoadParams {
        private final List<MailMessage> mMessages;
        private final List<MailThreadRepresentation> mThreads;
        private final List<MetaThread> mMetaThreads;
        private final int mLimit;

        public CacheLoadParams(List<MailMessage> messages, List<MailThreadRepresentation> threads, List<MetaThread> metaThreads,
                               Long folderId, int limit) {
            mMessages = messages;
            mThreads = threads;
            mMetaThreads = metaThreads;
            mLimit = limit;
        }
    }
}
