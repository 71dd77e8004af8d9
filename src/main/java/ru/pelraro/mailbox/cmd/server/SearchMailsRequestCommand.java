/*
 * Builds one search request and reads its answer. The constructor of Params lets the MailboxSearch
 * walk its conditions into a QueryCollector, which writes each one as a q_* key into an ordered
 * map sent as the query parameter. Page, limit and an optional folder go as their own parameters.
 * The answer's body holds the matching messages, parsed by SmartStatusCommand's shared message
 * parser with the account's login, and the total count; a body missing either throws
 * PostExecuteException.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Searches the account's mails on the server: one page of the mails that match a {@link MailboxSearch}, and how
 * many match in all.
 */
@UrlPath(path = {"api", "v1", "messages", "search"})
@Authorization(type = "MPOP", handler = MailAuthorization.MpopHandler.class)
@LogConfig(logLevel = Level.D, logTag = "SearchMailsRequestCommand")
public class SearchMailsRequestCommand extends ServerCommandBase<SearchMailsRequestCommand.Params, SearchMailsRequestCommand.Result> {

    public SearchMailsRequestCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Result onPostExecuteRequest(Response response) throws PostExecuteException {
        // A missing key or a wrong type in the answer throws JSONException here, which is rethrown
        // as PostExecuteException, so no partial Result is built.
        try {
            JSONObject body = new JSONObject(response.getResponseString()).getJSONObject("body");
            // Each message gets the login as its account name. The total counts all matches, so it
            // can be larger than the page's list: 45 matches with limit 20 can give 20 messages
            // and a total of 45.
            return new Result(SmartStatusCommand.parseMessages(body.getJSONArray("messages"), getParams().getLogin()),
                    body.getInt("total"));
        } catch (JSONException e) {
            throw new PostExecuteException(e);
        }
    }

    /**
     * The page (1-based) and its size, the folder (all folders when negative) and the search's conditions as
     * q_* parameters.
     */
    public static class Params extends MailboxParams {
        @Param(name = "page")
        private final int mPage;
        @Param(name = "limit")
        private final int mLimit;
        /**
         * Read through getFolder rather than the raw field, so a negative id gives null for this
         * optional parameter.
         */
        @Param(name = "q_folder", getter = "getFolder", optional = true)
        private final int mFolderId;
        /**
         * Filled by QueryCollector in the constructor. A LinkedHashMap keeps the q_* keys in the
         * order the search applied its filters, and a filter applied twice replaces the earlier
         * value under the same key.
         */
        @Param(name = "query", type = Param.Type.COMPLEX_OBJECT)
        private final Map<String, String> mQuery = new LinkedHashMap<>();

        public Params(MailboxContext mailboxContext, int page, int limit, int folderId, MailboxSearch search) {
            super(mailboxContext);
            mPage = page;
            mLimit = limit;
            mFolderId = folderId;
            // The field initializer of mQuery has already run at this point, so the collector's
            // puts land in this instance's map; nothing in this class adds to it after the
            // constructor.
            search.applyFilters(new QueryCollector());
        }

        /**
         * Maps the all-folders case to null: -1 gives null and 7 gives 7, while folder 0 is kept
         * as a real id.
         */
        public Integer getFolder() {
            return mFolderId >= 0 ? mFolderId : null;
        }

        @Override
        public boolean equals(Object o) {
            if (!super.equals(o)) {
                return false;
            }
            Params params = (Params) o;
            // Two searches are equal only with the same page, size, folder and every q_* pair;
            // Map.equals ignores the order in which the pairs were added.
            return mPage == params.mPage && mLimit == params.mLimit && mFolderId == params.mFolderId && mQuery.equals(params.mQuery);
        }

        @Override
        public int hashCode() {
            // Mixes only part of what equals compares, leaving out the limit and the folder, so
            // Params that are equal still hash alike.
            return 31 * (31 * super.hashCode() + mPage) + mQuery.hashCode();
        }

        /**
         * Turns each condition of the search into its q_* key. The flag filters send the value 1,
         * and finish has nothing to do because every condition is written as soon as it arrives.
         */
        private class QueryCollector implements MailboxSearch.SearchFilter {
            @Override
            public void filterByText(String text) {
                mQuery.put("q_query", text);
            }

            @Override
            public void filterByFrom(String value) {
                mQuery.put("q_from", value);
            }

            @Override
            public void filterByTo(String value) {
                mQuery.put("q_to", value);
            }

            @Override
            public void filterBySubject(String value) {
                mQuery.put("q_subj", value);
            }

            @Override
            public void filterFlagged() {
                mQuery.put("q_flag", "1");
            }

            @Override
            public void filterUnread() {
                mQuery.put("q_unread", "1");
            }

            @Override
            public void filterWithAttachments() {
                mQuery.put("q_attach", "1");
            }

            @Override
            public void filterByFolder(MailBoxFolder folder) {
                mQuery.put("q_folder", String.valueOf(folder.getId()));
            }

            @Override
            public void filterByDate(MailboxSearch.SearchBeginDate beginDate, MailboxSearch.SearchEndDate endDate) {
                // A date filter always writes both bounds, so neither date key appears alone.
                mQuery.put("q_date_from", String.valueOf(beginDate.getDate()));
                mQuery.put("q_date_to", String.valueOf(endDate.getLastDateMillisecondTime()));
            }

            @Override
            public void filterByTransactionCategory(MailItemTransactionCategory category) {
                mQuery.put("q_category", category.toString());
            }

            @Override
            public void finish() {
            }
        }
    }

    /**
     * A page of found mails and the number of all mails found.
     */
    public static class Result {
        private final List<MailMessage> mMessages;
        private final int mTotal;

        public Result(List<MailMessage> messages, int total) {
            mMessages = messages;
            mTotal = total;
        }

        public List<MailMessage> getMessages() {
            return mMessages;
        }

        public int getTotal() {
            return mTotal;
        }
    }
}
