/*
 * Builds an intent for reading a message opened from search results. It carries the search, a flag
 * saying whether the search activity was the origin, and the header. The search and flag are kept
 * in fields and written to the parcel, so the creator keeps them when the header is parcelled.
 */
package ru.pelraro.mailbox.content.header.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.my.mail.R;

import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.content.header.HeaderInfo;

public class SearchIntentCreator implements IntentCreator {

    private static final long serialVersionUID = 5160285304459247246L;

    private final MailboxSearch mMailboxSearch;
    private final boolean mFromSearchActivity;

    public SearchIntentCreator(MailboxSearch mailboxSearch, boolean fromSearchActivity) {
        mMailboxSearch = mailboxSearch;
        mFromSearchActivity = fromSearchActivity;
    }

    @Override
    public Intent createIntent(Context context, HeaderInfo wrappedHeaderInfo) {
        // The search is cast to Parcelable to select that putExtra overload; the receiver reads it
        // under this key.
        Intent intent = new Intent(context.getString(R.string.action_read_search_message));
        intent.putExtra("extra_search", (Parcelable) mMailboxSearch);
        intent.putExtra("extra_from_search_activity", mFromSearchActivity);
        // Flags and extras are independent, so setting the flag between the extras has no effect
        // on them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("extra_mail_header_info", (Parcelable) wrappedHeaderInfo);
        return intent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The search is written first, then the boolean as a byte, 1 for true and 0 for false.
     * createFromParcel reads in the same order and treats only 1 as true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mMailboxSearch, flags);
        dest.writeByte((byte) (mFromSearchActivity ? 1 : 0));
    }

    public static final Parcelable.Creator<SearchIntentCreator> CREATOR = new Parcelable.Creator<SearchIntentCreator>() {
        public SearchIntentCreator createFromParcel(Parcel in) {
            MailboxSearch search = in.readParcelable(MailboxSearch.class.getClassLoader());
            boolean fromSearch = in.readByte() == 1;
            return new SearchIntentCreator(search, fromSearch);
        }

        public SearchIntentCreator[] newArray(int size) {
            return new SearchIntentCreator[size];
        }
    };
}
