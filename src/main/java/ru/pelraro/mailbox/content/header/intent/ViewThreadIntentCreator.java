/*
 * Builds an intent that opens the thread view for a whole thread. HeaderInfoBuilder chooses it for
 * threads whose actual message count is not 1.
 */
package ru.pelraro.mailbox.content.header.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.my.mail.R;

import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.header.HeaderInfo;

public class ViewThreadIntentCreator implements IntentCreator {
    /**
     * Restores the creator by reading back the single representation that writeToParcel wrote,
     * using that class's loader.
     */
    public static final Parcelable.Creator<ViewThreadIntentCreator> CREATOR
            = new Parcelable.Creator<ViewThreadIntentCreator>() {
        public ViewThreadIntentCreator createFromParcel(Parcel in) {
            return new ViewThreadIntentCreator(in.<MailThreadRepresentation>readParcelable(MailThreadRepresentation.class.getClassLoader()));
        }

        public ViewThreadIntentCreator[] newArray(int size) {
            return new ViewThreadIntentCreator[size];
        }
    };

    private final MailThreadRepresentation mRepresentation;

    public ViewThreadIntentCreator(MailThreadRepresentation representation) {
        mRepresentation = representation;
    }

    @Override
    public Intent createIntent(Context context, HeaderInfo wrappedHeaderInfo) {
        final Intent intent = new Intent(context.getString(R.string.action_view_thread));
        intent.putExtra("thread_representation", (Parcelable) mRepresentation);
        return intent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the representation is written, matching the single read in CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mRepresentation, flags);
    }
}
