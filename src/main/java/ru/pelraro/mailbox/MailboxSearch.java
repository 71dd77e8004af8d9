package ru.pelraro.mailbox;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Objects;

import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;

/**
 * A mail search: the words to look for and the sender to match. It serves as the search list's container id and
 * hands its conditions to a {@link SearchFilter} (the local query or the server request).
 */
public class MailboxSearch implements Parcelable, Serializable {

    /**
     * The id is fixed so that searches serialized earlier still read back.
     */
    private static final long serialVersionUID = 2385004711466352707L;

    private final String mSearchText;
    private final String mFrom;

    public MailboxSearch(String searchText) {
        // A text-only search; the sender stays null.
        this(searchText, null);
    }

    private MailboxSearch(String searchText, String from) {
        mSearchText = searchText;
        mFrom = from;
    }

    public static MailboxSearch createSearchForFrom(String email) {
        // A sender-only search; the text stays null.
        return new MailboxSearch(null, email);
    }

    public String getSearchText() {
        return mSearchText;
    }

    /**
     * Whether the search has no condition at all (neither text nor sender).
     */
    public boolean isEmpty() {
        // TextUtils.isEmpty treats null and "" alike, so a search of "" and null counts as empty.
        return TextUtils.isEmpty(mSearchText) && TextUtils.isEmpty(mFrom);
    }

    /**
     * Gives each condition of this search to the filter, then finishes it.
     */
    public void applyFilters(SearchFilter filter) {
        // Empty conditions are skipped, but finish is always called, even for an empty search.
        if (!TextUtils.isEmpty(mSearchText)) {
            filter.filterByText(mSearchText);
        }
        if (!TextUtils.isEmpty(mFrom)) {
            filter.filterByFrom(mFrom);
        }
        filter.finish();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MailboxSearch)) {
            return false;
        }
        MailboxSearch search = (MailboxSearch) o;
        // The comparison is null-safe and covers both fields, so equal searches give equal
        // hashCodes and can serve as a container id.
        return Objects.equals(mSearchText, search.mSearchText) && Objects.equals(mFrom, search.mFrom);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mSearchText, mFrom);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Text is written before sender; createFromParcel reads them in the same order.
        dest.writeString(mSearchText);
        dest.writeString(mFrom);
    }

    public static final Creator<MailboxSearch> CREATOR = new Creator<MailboxSearch>() {
        @Override
        public MailboxSearch createFromParcel(Parcel in) {
            // The private constructor lets either field come back null, just as it was written.
            return new MailboxSearch(in.readString(), in.readString());
        }

        @Override
        public MailboxSearch[] newArray(int size) {
            return new MailboxSearch[size];
        }
    };

    /**
     * Receives the conditions of a search, one call each, then finish().
     */
    public interface SearchFilter {
        /**
         * applyFilters calls only filterByText, filterByFrom and finish; other callers may use the
         * rest.
         */
        void filterByText(String text);

        void filterByFrom(String value);

        void filterByTo(String value);

        void filterBySubject(String value);

        void filterFlagged();

        void filterUnread();

        void filterWithAttachments();

        void filterByFolder(MailBoxFolder folder);

        void filterByDate(SearchBeginDate beginDate, SearchEndDate endDate);

        void filterByTransactionCategory(MailItemTransactionCategory category);

        void finish();
    }

    /** First day of a date range. */
    public static class SearchBeginDate implements Serializable {
        private static final long serialVersionUID = 1L;
        private final long mDate;

        /**
         * A time in milliseconds, as getLastDateMillisecondTime treats it.
         */
        public SearchBeginDate(long date) {
            mDate = date;
        }

        public long getDate() {
            return mDate;
        }
    }

    /** Last day of a date range: its last millisecond ends the range. */
    public static class SearchEndDate implements Serializable {
        private static final long serialVersionUID = 1L;
        private final long mDate;

        public SearchEndDate(long date) {
            mDate = date;
        }

        public long getLastDateMillisecondTime() {
            // Adds one day less one millisecond, for example a start of 0 gives 86,399,999, which
            // is 23:59:59.999 of that day.
            return mDate + 24L * 60 * 60 * 1000 - 1;
        }
    }
}
