/*
 * Builds an intent for the action that reads the first message of a thread, with the action name
 * taken from a string resource; HeaderBuilder chooses it for single-message threads.
 */
package ru.pelraro.mailbox.content.header.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.my.mail.R;

import ru.pelraro.mailbox.content.header.HeaderInfo;

public class ReadFirstThreadMessageIntentCreator implements IntentCreator {

    private static final long serialVersionUID = 4684842148483778487L;

    @Override
    public Intent createIntent(Context context, HeaderInfo wrappedHeaderInfo) {
        Intent intent = new Intent(context.getString(R.string.action_read_first_thread_message));
        // The header goes in under the same key every read creator uses, and the cast selects the
        // Parcelable overload of putExtra.
        intent.putExtra("extra_mail_header_info", (Parcelable) wrappedHeaderInfo);
        return intent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * With no fields there is nothing to write; CREATOR rebuilds the creator from an empty read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<ReadFirstThreadMessageIntentCreator> CREATOR = new Parcelable.Creator<ReadFirstThreadMessageIntentCreator>() {
        public ReadFirstThreadMessageIntentCreator createFromParcel(Parcel in) {
            return new ReadFirstThreadMessageIntentCreator();
        }

        public ReadFirstThreadMessageIntentCreator[] newArray(int size) {
            return new ReadFirstThreadMessageIntentCreator[size];
        }
    };
}
