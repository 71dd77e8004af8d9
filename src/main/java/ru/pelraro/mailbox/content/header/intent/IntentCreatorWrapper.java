/*
 * Decorates another IntentCreator with a fixed HeaderInfo. createIntent ignores the header it is
 * given and passes the stored one to the wrapped creator, so the intent always describes the
 * header captured when the wrapper was made.
 */
package ru.pelraro.mailbox.content.header.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import ru.pelraro.mailbox.content.header.HeaderInfo;

public class IntentCreatorWrapper implements IntentCreator {
    private static final long serialVersionUID = -7453037790559566593L;
    private final IntentCreator mWrappedIntentCreator;
    private final HeaderInfo mHeaderInfo;

    public IntentCreatorWrapper(IntentCreator wrappedIntentCreator, HeaderInfo headerInfo) {
        mWrappedIntentCreator = wrappedIntentCreator;
        mHeaderInfo = headerInfo;
    }

    @Override
    public Intent createIntent(Context context, HeaderInfo wrappedHeaderInfo) {
        return mWrappedIntentCreator.createIntent(context, mHeaderInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The wrapped creator is written first and the header second; createFromParcel reads them back
     * in that same order, and the two must stay in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mWrappedIntentCreator, flags);
        dest.writeParcelable(mHeaderInfo, flags);
    }

    public static final Parcelable.Creator<IntentCreatorWrapper> CREATOR = new Parcelable.Creator<IntentCreatorWrapper>() {
        public IntentCreatorWrapper createFromParcel(Parcel in) {
            // Each value is read with its own class's loader so the concrete creator and header
            // classes can be resolved.
            IntentCreator intentCreator = in.readParcelable(IntentCreator.class.getClassLoader());
            HeaderInfo headerInfo = in.readParcelable(HeaderInfo.class.getClassLoader());
            return new IntentCreatorWrapper(intentCreator, headerInfo);
        }

        public IntentCreatorWrapper[] newArray(int size) {
            return new IntentCreatorWrapper[size];
        }
    };
}
