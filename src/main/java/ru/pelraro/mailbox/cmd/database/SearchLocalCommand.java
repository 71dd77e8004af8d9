/*
 * Searches one account's stored messages. MailSearchQueryBuilder collects the MailboxSearch
 * conditions, an account condition is added, and one page of results is read, newest id first.
 * normalizeText turns text into the form the search index keeps.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.cmd.MailSearchQueryBuilder;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailMessage;

/**
 * Searches an account's stored messages (newest first) with the conditions of a {@link MailboxSearch}.
 */
public class SearchLocalCommand extends DatabaseCommand<SearchLocalCommand.Params, MailMessage, Integer> {

    public SearchLocalCommand(Context context, Params params) {
        super(context, MailMessage.class, params);
    }

    /**
     * The text as the messages' search index keeps it: lower-case letters and digits, words joined by single
     * spaces.
     */
    public static String normalizeText(String text) {
        // Example: "Hello,  World! 42" becomes "hello, world! 42" in lower case, then "hello world
        // 42". Runs of anything other than letters and digits collapse to one space, and trim
        // drops the spaces left at either end.
        return text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> request(Dao<MailMessage, Integer> dao) throws SQLException {
        MailSearchQueryBuilder builder = new MailSearchQueryBuilder(dao);
        // applyFilters must run first, because the account condition is joined to its clauses with
        // and().
        getParams().mSearch.applyFilters(builder);
        builder.getWhere().and().eq(MailMessage.COL_NAME_ACCOUNT, new SelectArg(getParams().mAccount));
        // Highest id comes first, and offset and limit select the page. For example, offset 20
        // with limit 20 gives the 21st to 40th newest matches.
        List<MailMessage> found = builder.getQueryBuilder().orderBy(MailMessage.COL_NAME_ID, false)
                .offset((long) getParams().mOffset).limit((long) getParams().mLimit).query();
        // The count is the size of this page, not the total number of matches.
        return new AsyncDbHandler.CommonResponse<>(found, found.size(), null);
    }

    /**
     * Account, search conditions and paging for one request; none of the values is checked.
     */
    public static class Params {
        private final String mAccount;
        private final MailboxSearch mSearch;
        private final int mOffset;
        private final int mLimit;

        public Params(String account, MailboxSearch search, int offset, int limit) {
            mAccount = account;
            mSearch = search;
            mOffset = offset;
            mLimit = limit;
        }
    }
}
