// Part of the stand-in mail server (see StubMailServer): the accounts, folders and messages it keeps in memory.
package mailserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MailStore {

    public static class Folder {
        public final long id;
        public final String name;
        public long parent = -1;
        /** The folder's own password; null for a folder that has none. */
        public String password;

        Folder(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static class Message {
        public final String id;
        public long folder;
        public String thread;
        public String from;
        public String to;
        public String subject;
        public String snippet;
        public long date;
        public boolean unread = true;
        public boolean flagged;
        public boolean attach;
        /** The transaction category the account gave the message (null for none). */
        public String category;

        Message(String id) {
            this.id = id;
        }

        /** The thread the message belongs to; a message of no thread is a thread of its own. */
        public String threadId() {
            return thread != null ? thread : "t" + id;
        }

        /** The short answers the server suggests for the message. */
        public final List<String> smartReplies = new ArrayList<>();

        /** The HTML body; a message given none has its snippet as body. */
        public String body;
        /** The attached files: name, size, type and where they are downloaded from. */
        public final List<AttachHandlers.Link> attaches = new ArrayList<>();
    }

    /** The category folders (socials, discounts, mailings) that the inbox lists as meta threads. */
    public static final List<Long> META_THREAD_FOLDERS = Arrays.asList(500011L, 500012L, 500013L);

    /** Newest (highest id) first: ids are fixed-width, so string order is age order. */
    static final Comparator<Message> NEWEST_FIRST = new Comparator<Message>() {
        @Override
        public int compare(Message a, Message b) {
            return b.id.compareTo(a.id);
        }
    };

    public class Account {
        public final String email;
        /** Whether the folder lists are answered as threads. */
        public boolean threads;
        /** Raised on every change; sent as last_modified. */
        public long version = 1;
        final Map<Long, Folder> folders = new LinkedHashMap<>();
        final List<Message> messages = new ArrayList<>();
        /** The files that messages send as links, by link group id. */
        public final Map<String, List<AttachHandlers.Link>> linkGroups = new LinkedHashMap<>();
        /** The download links of the attachments saved into the account's cloud. */
        public final List<String> cloud = new ArrayList<>();

        Account(String email) {
            this.email = email;
        }

        public Folder addFolder(long id, String name) {
            Folder folder = new Folder(id, name);
            folders.put(id, folder);
            version++;
            return folder;
        }

        /** Drops the folder; false when there is none. */
        public boolean removeFolder(long id) {
            if (folders.remove(id) == null) {
                return false;
            }
            version++;
            return true;
        }

        public Folder folder(long id) {
            return folders.get(id);
        }

        public List<Folder> folders() {
            return new ArrayList<>(folders.values());
        }

        public Message addMessage(long folder, String thread, String from, String subject, String snippet) {
            Message message = new Message(String.format(Locale.ROOT, "%016d", ++mSequence));
            message.folder = folder;
            message.thread = thread;
            message.from = from;
            message.to = email;
            message.subject = subject;
            message.snippet = snippet;
            message.date = 1500000000L + mSequence * 60;
            messages.add(message);
            version++;
            return message;
        }

        public Message message(String id) {
            for (Message message : messages) {
                if (message.id.equals(id)) {
                    return message;
                }
            }
            return null;
        }

        /** Messages of a folder (all folders for a negative id), newest first. */
        public List<Message> messagesIn(long folder) {
            List<Message> result = new ArrayList<>();
            for (Message message : messages) {
                if (folder < 0 || message.folder == folder) {
                    result.add(message);
                }
            }
            Collections.sort(result, NEWEST_FIRST);
            return result;
        }

        /** A thread's messages in one folder (all folders for a negative id), newest first. */
        public List<Message> threadMessages(String thread, long folder) {
            List<Message> result = new ArrayList<>();
            for (Message message : messagesIn(folder)) {
                if (message.threadId().equals(thread)) {
                    result.add(message);
                }
            }
            return result;
        }

        /** Ids of the threads that have messages in the folder, newest first. */
        public List<String> threadsIn(long folder) {
            List<String> result = new ArrayList<>();
            for (Message message : messagesIn(folder)) {
                if (!result.contains(message.threadId())) {
                    result.add(message.threadId());
                }
            }
            return result;
        }

        public int unreadIn(long folder) {
            int unread = 0;
            for (Message message : messagesIn(folder)) {
                unread += message.unread ? 1 : 0;
            }
            return unread;
        }

        public void move(List<String> ids, long folder) {
            for (String id : ids) {
                Message message = message(id);
                if (message != null) {
                    message.folder = folder;
                }
            }
            version++;
        }

        public void remove(List<String> ids) {
            for (String id : ids) {
                messages.remove(message(id));
            }
            version++;
        }
    }

    private final Map<String, Account> mAccounts = new LinkedHashMap<>();
    private long mSequence;

    public synchronized Account addAccount(String email) {
        Account account = new Account(email);
        mAccounts.put(email, account);
        return account;
    }

    public synchronized Account account(String email) {
        return email == null ? null : mAccounts.get(email);
    }
}
