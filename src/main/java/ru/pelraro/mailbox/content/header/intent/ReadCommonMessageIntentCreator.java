/*
 * Builds an intent for the common-message read action, using an action name from a string resource
 * and carrying the header as a Parcelable extra; no animation flag is set.
 */
package ru.pelraro.mailbox.content.header.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.my.mail.R;

import ru.pelraro.mailbox.content.header.HeaderInfo;

public class ReadCommonMessageIntentCreator implements IntentCreator {
    private static final long serialVersionUID = -4454242358654015342L;

    @Override
    public Intent createIntent(Context context, HeaderInfo wrappedHeaderInfo) {
        Intent intent = new Intent(context.getString(R.string.action_read_common_message));
        // The cast selects the Parcelable overload of putExtra; the receiver reads the header
        // under this key.
        intent.putExtra("extra_mail_header_info", (Parcelable) wrappedHeaderInfo);
        return intent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The class has no state, so nothing is written, and CREATOR simply returns a fresh instance.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<ReadCommonMessageIntentCreator> CREATOR = new Parcelable.Creator<ReadCommonMessageIntentCreator>() {
        public ReadCommonMessageIntentCreator createFromParcel(Parcel in) {
            return new ReadCommonMessageIntentCreator();
        }

        public ReadCommonMessageIntentCreator[] newArray(int size) {
            return new ReadCommonMessageIntentCreator[size];
        }
    };
}
