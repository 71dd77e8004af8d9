/*
 * Loads one page of a folder. Params turns LoadMailsParams into folder, offset and limit, plus the
 * last-modified mark for the first page only. The delegate maps status 304 to NOT_MODIFIED and 404
 * to ERROR_FOLDER_NOT_EXIST, and leaves other errors to the base. A successful body is parsed into
 * folders, messages, threads and meta threads, each tagged with the params' login as account, and
 * wrapped in a Result with the server's mark and the threads flag. The static parsers are
 * package-visible, and parseMessages is also used by the search and thread commands.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.MailListItem;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThread;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Asks the server for a page of a folder's mails together with the account's folders. An answer with status 304
 * means nothing changed since the given last-modified mark; 404 means the folder does not exist.
 */
@UrlPath(path = {"api", "v1", "messages", "status", "smart"})
@Authorization(type = "MPOP", handler = MailAuthorization.MpopHandler.class)
@LogConfig(logLevel = Level.D, logTag = "SmartStatusCommand")
public class SmartStatusCommand extends ServerCommandBase<SmartStatusCommand.Params, SmartStatusCommand.Result> {

    public SmartStatusCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected NetworkCommand.Delegate getCustomDelegate() {
        return new Delegate() {
            @Override
            protected CommandStatus<?> onError(Response response) {
                // The status is read by ServerCommandBase's delegate, so it comes from either a
                // status/body object or a legacy array. A status matching neither case below falls
                // through to the base handling.
                String status = getResponseStatus(response.getResponseString());
                // The mark that makes a 304 possible is sent only for the first page; see
                // getLastModified.
                if ("304".equals(status)) {
                    return new CommandStatus.NOT_MODIFIED<>();
                } else if ("404".equals(status)) {
                    return new MailCommandStatus.ERROR_FOLDER_NOT_EXIST<>();
                }
                return super.onError(response);
            }
        };
    }

    @Override
    protected Result onPostExecuteRequest(Response response) throws PostExecuteException {
        try {
            // Every key read with a get call is required. A missing folders, messages, threads,
            // meta_threads, last_modified or threads_enabled key throws JSONException, which is
            // rethrown as PostExecuteException, and no partial Result is returned.
            JSONObject body = new JSONObject(response.getResponseString()).getJSONObject("body");
            String account = getParams().getLogin();
            List<MailBoxFolder> folders = new ArrayList<>();
            JSONArray jsonFolders = body.getJSONArray("folders");
            for (int i = 0; i < jsonFolders.length(); i++) {
                // Folders keep the order of the server's array.
                folders.add(parseFolder(jsonFolders.getJSONObject(i), account));
            }
            // Result keeps the lists as built here, without copying them.
            return new Result(parseMessages(body.getJSONArray("messages"), account), parseThreads(body.getJSONArray("threads"), account),
                    parseMetaThreads(body.getJSONArray("meta_threads"), account), folders, body.getLong("last_modified"),
                    body.getBoolean("threads_enabled"));
        } catch (JSONException e) {
            throw new PostExecuteException(e);
        }
    }

    // Builds a folder from id, name and the total and unread counts, all of them required. The
    // protected key is optional and reads as false when absent, so only an explicit true restricts
    // access.
    static MailBoxFolder parseFolder(JSONObject json, String account) throws JSONException {
        MailBoxFolder folder = new MailBoxFolder();
        folder.setId(json.getLong("id"));
        folder.setAccountName(account);
        folder.setName(json.getString("name"));
        folder.setMessagesCount(json.getInt("messages_total"));
        folder.setUnreadMessagesCount(json.getInt("messages_unread"));
        folder.setAccessRestricted(json.optBoolean("protected"));
        return folder;
    }

    // Returns messages in the array's order; an empty array gives an empty list.
    static List<MailMessage> parseMessages(JSONArray json, String account) throws JSONException {
        List<MailMessage> messages = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject item = json.getJSONObject(i);
            MailMessage message = new MailMessage();
            message.setId(item.getString("id"));
            message.setAccountName(account);
            message.setFolderId(item.getLong("folder"));
            // A message without a thread key gets a null thread id instead of failing.
            message.setMailThreadId(item.optString("thread", null));
            message.setFrom(item.getString("from"));
            message.setTo(item.getString("to"));
            message.setSubject(item.getString("subject"));
            message.setSnippet(item.getString("snippet"));
            // The answer's date counts seconds; multiplying by 1000 gives the milliseconds Date
            // takes, so 1234 becomes 1234000.
            message.setDate(new Date(item.getLong("date") * 1000));
            message.setUnread(item.getBoolean("unread"));
            message.setFlagged(item.getBoolean("flagged"));
            message.setHasAttaches(item.getBoolean("attach"));
            // The category is optional. When the key is absent, the message's transaction category
            // is left unset; when it is present, its text goes through
            // MailItemTransactionCategory.from.
            if (item.has("category")) {
                message.setTransactionCategory(MailItemTransactionCategory.from(item.getString("category")));
            }
            messages.add(message);
        }
        return messages;
    }

    /**
     * Threads with their representation in each folder the answer names: the newest message's header and the
     * thread's count there.
     */
    static List<MailThread> parseThreads(JSONArray json, String account) throws JSONException {
        List<MailThread> threads = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject item = json.getJSONObject(i);
            MailThread thread = new MailThread();
            thread.setId(item.getString("id"));
            thread.setAccountName(account);
            // The thread's own count is stored apart from each representation's count in its
            // folder.
            thread.setActualMessagesCount(item.getInt("messages_total"));
            List<MailThreadRepresentation> representations = new ArrayList<>();
            JSONArray jsonRepresentations = item.getJSONArray("representations");
            for (int j = 0; j < jsonRepresentations.length(); j++) {
                JSONObject jsonRepresentation = jsonRepresentations.getJSONObject(j);
                MailThreadRepresentation representation = new MailThreadRepresentation();
                // Each representation keeps a reference to the thread it belongs to, set before
                // the finished list is attached to the thread.
                representation.setMailThread(thread);
                representation.setFolderId(jsonRepresentation.getLong("folder"));
                representation.setLastMessageId(jsonRepresentation.getString("last_message_id"));
                representation.setMessagesCount(jsonRepresentation.getInt("messages_total"));
                representation.setFrom(jsonRepresentation.getString("from"));
                representation.setTo(jsonRepresentation.getString("to"));
                representation.setSubject(jsonRepresentation.getString("subject"));
                representation.setSnippet(jsonRepresentation.getString("snippet"));
                // Same seconds-to-milliseconds step as for messages, but stored as a long rather
                // than a Date.
                representation.setDate(jsonRepresentation.getLong("date") * 1000);
                representation.setUnread(jsonRepresentation.getBoolean("unread"));
                representation.setFlagged(jsonRepresentation.getBoolean("flagged"));
                representation.setHasAttach(jsonRepresentation.getBoolean("attach"));
                representations.add(representation);
            }
            thread.setRepresentations(representations);
            threads.add(thread);
        }
        return threads;
    }

    static List<MetaThread> parseMetaThreads(JSONArray json, String account) throws JSONException {
        List<MetaThread> metaThreads = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject item = json.getJSONObject(i);
            MetaThread metaThread = new MetaThread();
            metaThread.setAccount(account);
            // A meta thread's id is the folder field of its entry; category, both counts and the
            // last message id are all required as well.
            metaThread.setId(item.getLong("folder"));
            metaThread.setCategory(item.getString("category"));
            metaThread.setMessagesCount(item.getInt("messages_total"));
            metaThread.setNewEmailsCount(item.getInt("messages_unread"));
            metaThread.setLastMessageId(item.getString("last_message_id"));
            metaThreads.add(metaThread);
        }
        return metaThreads;
    }

    /**
     * Which page of which folder, and the folder's last-modified mark (sent for the first page only: the server
     * answers 304 when it is still current).
     */
    public static class Params extends MailboxParams {
        @Param(name = "folder")
        private final long mFolder;
        @Param(name = "offset")
        private final int mOffset;
        @Param(name = "limit")
        private final int mLimit;
        @Param(name = "last_modified", getter = "getLastModified", optional = true)
        private final long mLastModified;

        /**
         * Copies the load request as it stands. The mark is kept even for later pages and is only
         * filtered out when the parameter is read.
         */
        public Params(LoadMailsParams<Long> params) {
            super(params.getMailboxContext());
            mFolder = params.getContainerId();
            mOffset = params.getOffset();
            mLimit = params.getLimit();
            mLastModified = params.getLastModified();
        }

        /**
         * Sends the mark only for the first page and only when one is known: offset 0 with mark
         * 500 gives 500, offset 20 gives null, and a mark of 0 or less gives null, which leaves
         * the optional parameter out.
         */
        public Long getLastModified() {
            return mOffset == 0 && mLastModified > 0 ? mLastModified : null;
        }

        @Override
        public boolean equals(Object o) {
            if (!super.equals(o)) {
                return false;
            }
            Params params = (Params) o;
            // All four fields take part, so two first-page requests that differ only in their mark
            // are not equal.
            return mFolder == params.mFolder && mOffset == params.mOffset && mLimit == params.mLimit
                    && mLastModified == params.mLastModified;
        }

        @Override
        public int hashCode() {
            // Mixes only the context, folder and offset. The cast keeps the folder id's low 32
            // bits, which affects only the hash. Equal Params still hash alike because equals
            // compares these fields too.
            return 31 * super.hashCode() + (int) mFolder + 7 * mOffset;
        }
    }

    /**
     * The page: messages, threads and meta threads of the folder, the account's folders, the server's
     * last-modified mark and whether the account lists threads.
     */
    public static class Result implements ItemsLoadResult<MailListItem<String>, MailBoxFolder> {
        private final List<MailMessage> mMessages;
        private final List<MailThread> mThreads;
        private final List<MetaThread> mMetaThreads;
        private final List<MailBoxFolder> mFolders;
        private final long mServerLastModified;
        private final boolean mThreadsEnabled;

        public Result(List<MailMessage> messages, List<MailThread> threads, List<MetaThread> metaThreads,
                      List<MailBoxFolder> folders, long serverLastModified, boolean threadsEnabled) {
            mMessages = messages;
            mThreads = threads;
            mMetaThreads = metaThreads;
            mFolders = folders;
            mServerLastModified = serverLastModified;
            mThreadsEnabled = threadsEnabled;
        }

        public List<MailMessage> getMessages() {
            return mMessages;
        }

        public List<MailThread> getThreads() {
            return mThreads;
        }

        public List<MetaThread> getMetaThreads() {
            return mMetaThreads;
        }

        public boolean isThreadsEnabled() {
            return mThreadsEnabled;
        }

        @Override
        public List<MailListItem<String>> getItems() {
            // Builds a new list with the messages first and the threads after them, so a caller
            // adding to it leaves the Result's own lists unchanged; meta threads are not among the
            // items.
            List<MailListItem<String>> items = new ArrayList<MailListItem<String>>(mMessages);
            items.addAll(mThreads);
            return items;
        }

        @Override
        public List<MailBoxFolder> getContainers() {
            return mFolders;
        }

        @Override
        public long getServerLastModified() {
            return mServerLastModified;
        }

        @Override
        public boolean isCountersOnly() {
            // A page from this command always carries full items, never counters alone.
            return false;
        }
    }
}
