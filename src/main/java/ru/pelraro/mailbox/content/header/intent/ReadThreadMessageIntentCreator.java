/*
 * Builds an intent for reading a message inside a thread. The wrap methods in HeaderInfoBuilder
 * use it through IntentCreatorWrapper, so the header received is the one captured by the wrapper.
 */
package ru.pelraro.mailbox.content.header.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.my.mail.R;

import ru.pelraro.mailbox.content.header.HeaderInfo;

public class ReadThreadMessageIntentCreator implements IntentCreator {

    private static final long serialVersionUID = -6549006193793319024L;

    @Override
    public Intent createIntent(Context context, HeaderInfo wrappedHeaderInfo) {
        Intent intent = new Intent(context.getString(R.string.action_read_thread_message));
        // As with the ordinary read creator, the transition animation is turned off; the two read
        // creators without this flag keep the default animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("extra_mail_header_info", (Parcelable) wrappedHeaderInfo);
        return intent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The class has no fields, so the parcel form is empty and CREATOR returns a fresh instance.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<ReadThreadMessageIntentCreator> CREATOR = new Parcelable.Creator<ReadThreadMessageIntentCreator>() {
        public ReadThreadMessageIntentCreator createFromParcel(Parcel in) {
            return new ReadThreadMessageIntentCreator();
        }

        public ReadThreadMessageIntentCreator[] newArray(int size) {
            return new ReadThreadMessageIntentCreator[size];
        }
    };
}
