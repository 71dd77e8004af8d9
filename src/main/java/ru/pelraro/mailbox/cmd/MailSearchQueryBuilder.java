/*
 * Builds an ORMLite query over mail messages from search filters. Each filter method wraps its
 * criterion in a condition object, and addCondition runs it at once against the shared Where.
 * Every condition leaves one combined clause on the Where, and finish ANDs that many clauses
 * together. An SQLException from a condition is stored instead of thrown, and getWhere and
 * getQueryBuilder rethrow it. Call finish before the query is used so that the pending clauses get
 * combined.
 */
package ru.pelraro.mailbox.cmd;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.regex.Pattern;

import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.cmd.database.SearchLocalCommand;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.MailMessage;

public class MailSearchQueryBuilder implements MailboxSearch.SearchFilter {

    /**
     * Matches one whitespace character, so split breaks the normalized text at each space, tab or
     * newline.
     */
    private static Pattern WHITESPACE = Pattern.compile("[\\s]");
    private final QueryBuilder<MailMessage, Integer> queryBuilder;
    private final Where<MailMessage, Integer> where;
    private SQLException error;
    /**
     * Counts only conditions that ran without an exception; finish passes this count to and().
     */
    private int conditionCount;

    public MailSearchQueryBuilder(Dao<MailMessage, Integer> dao) {
        this.queryBuilder = dao.queryBuilder();
        this.where = queryBuilder.where();
    }

    @Override
    public void filterByText(String text) {
        addCondition(new TextSearchCondition(text));
    }

    @Override
    public void filterByFrom(String value) {
        addCondition(new FieldTextCondition("from_full_index", value));
    }

    @Override
    public void filterByTo(String value) {
        addCondition(new FieldTextCondition("to_full_index", value));
    }

    @Override
    public void filterBySubject(String value) {
        addCondition(new FieldTextCondition("theme_index", value));
    }

    @Override
    public void filterFlagged() {
        addCondition(new FieldEqualsCondition("is_flagged", true));
    }

    @Override
    public void filterUnread() {
        addCondition(new FieldEqualsCondition("is_new", true));
    }

    @Override
    public void filterWithAttachments() {
        addCondition(new FieldEqualsCondition("has_attach", true));
    }

    @Override
    public void filterByFolder(MailBoxFolder folder) {
        // Folders are matched by id in the mFolder column.
        addCondition(new FieldEqualsCondition("mFolder", folder.getId()));
    }

    @Override
    public void filterByDate(MailboxSearch.SearchBeginDate beginDate, MailboxSearch.SearchEndDate endDate) {
        addCondition(new DateRangeCondition(beginDate, endDate));
    }

    @Override
    public void filterByTransactionCategory(MailItemTransactionCategory category) {
        addCondition(new FieldEqualsCondition("transaction_category", category));
    }

    @Override
    public void finish() {
        // Example: text, unread and folder filters give three clauses, and and(3) requires a
        // message to match all three.
        if (conditionCount > 0) {
            where.and(conditionCount);
        } else {
            // no conditions were added: match nothing
            where.raw("0");
        }
    }

    /**
     * Only conditions that finish are counted, and each exception overwrites any earlier one, so
     * the last stored error is the one rethrown.
     */
    private void addCondition(SearchCondition condition) {
        try {
            condition.execute();
            conditionCount++;
        } catch (SQLException e) {
            error = e;
        }

    }

    // every word must occur in the field as a whole word: in the middle, at the end, at the start or alone
    private Where<MailMessage, Integer> addLikeConditions(Where<MailMessage, Integer> where, String field, String text) throws SQLException {
        // Each word produces four LIKE clauses chained with or(), which fold into one clause per
        // word. and(parts.length) then requires every word, e.g. "foo bar" gives two OR groups
        // joined by and(2).
        String normalizedText = SearchLocalCommand.normalizeText(text);
        final String[] parts = WHITESPACE.split(normalizedText);
        for (int i = 0; i < parts.length; i++) {
            // The spaces inside the pattern make "% w %" match w only as a separate word
            // surrounded by other text.
            Where<MailMessage, Integer> partWhere = where.like(field, "% " + parts[i] + " %");
            partWhere.or().like(field, "% " + parts[i]);
            partWhere.or().like(field, parts[i] + " %");
            partWhere.or().like(field, parts[i]);
        }
        where.and(parts.length);
        return where;
    }

    /**
     * Rethrows a stored condition error instead of returning a query built from partial clauses.
     */
    public Where<MailMessage, Integer> getWhere() throws SQLException {
        checkError();
        return where;
    }

    public QueryBuilder<MailMessage, Integer> getQueryBuilder() throws SQLException {
        checkError();
        return queryBuilder;
    }

    private void checkError() throws SQLException {
        if (error != null) {
            throw error;
        }
    }

    private class TextSearchCondition implements SearchCondition {

        private final String text;

        public TextSearchCondition(String text) {
            this.text = text;
        }

        @Override
        public void execute() throws SQLException {
            // Each of the four calls leaves one clause, so or(4) matches a message when all the
            // words appear within any one of these fields.
            addLikeConditions(where, "from_full_index", text);
            addLikeConditions(where, "to_full_index", text);
            addLikeConditions(where, "theme_index", text);
            addLikeConditions(where, "snippet_index", text);
            where.or(4);
        }
    }

    private class FieldTextCondition implements SearchCondition {

        private final String value;
        private final String field;

        private FieldTextCondition(String field, String value) {
            this.field = field;
            this.value = value;
        }

        @Override
        public void execute() throws SQLException {
            addLikeConditions(where, field, value);
        }
    }

    private class FieldEqualsCondition implements SearchCondition {

        private final Object value;
        private final String field;

        private FieldEqualsCondition(String field, Object value) {
            this.field = field;
            this.value = value;
        }

        @Override
        public void execute() throws SQLException {
            where.eq(field, value);
        }
    }

    private class DateRangeCondition implements SearchCondition {

        private final MailboxSearch.SearchBeginDate beginDate;
        private final MailboxSearch.SearchEndDate endDate;

        public DateRangeCondition(MailboxSearch.SearchBeginDate beginDate, MailboxSearch.SearchEndDate endDate) {
            this.beginDate = beginDate;
            this.endDate = endDate;
        }

        /**
         * SQL BETWEEN includes both bounds, from beginDate.getDate() through
         * endDate.getLastDateMillisecondTime().
         */
        @Override
        public void execute() throws SQLException {
            where.between("date", beginDate.getDate(), endDate.getLastDateMillisecondTime());
        }
    }

    /**
     * Each implementation adds exactly one combined clause to the outer where, which keeps
     * conditionCount equal to the number of clauses finish combines.
     */
    private interface SearchCondition {

        void execute() throws SQLException;
    }
}
