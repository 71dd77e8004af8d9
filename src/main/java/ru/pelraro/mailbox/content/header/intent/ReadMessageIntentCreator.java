/*
 * Builds an intent for the ordinary message read action taken from a string resource. It disables
 * the activity transition animation and carries the header as a Parcelable extra.
 */
package ru.pelraro.mailbox.content.header.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.my.mail.R;

import ru.pelraro.mailbox.content.header.HeaderInfo;

public class ReadMessageIntentCreator implements IntentCreator {

    private static final long serialVersionUID = -2905308945585304756L;

    @Override
    public Intent createIntent(Context context, HeaderInfo wrappedHeaderInfo) {
        Intent intent = new Intent(context.getString(R.string.action_read_ordinal_message));
        // setFlags replaces any flags, which is harmless here because none were set earlier on
        // this new intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("extra_mail_header_info", (Parcelable) wrappedHeaderInfo);
        return intent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The class has no state, so nothing is written, and CREATOR returns a new instance without
     * reading from the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<ReadMessageIntentCreator> CREATOR = new Parcelable.Creator<ReadMessageIntentCreator>() {
        public ReadMessageIntentCreator createFromParcel(Parcel in) {
            return new ReadMessageIntentCreator();
        }

        public ReadMessageIntentCreator[] newArray(int size) {
            return new ReadMessageIntentCreator[size];
        }
    };
}
