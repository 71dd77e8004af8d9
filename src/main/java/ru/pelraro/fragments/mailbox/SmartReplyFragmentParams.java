/*
 * An immutable value of three flags, built with the nested Builder and passed between screens as a
 * Parcelable. Each flag is written as the int 1 or 0 and read back in the same order.
 * writeToParcel and CREATOR.createFromParcel must therefore always change together.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the smart replies stood when a reply was started: offered for the mail, seen, and whether the reply is one
 * of them.
 */
public class SmartReplyFragmentParams implements Parcelable {

    private final boolean mSmartReplyEnabled;
    private final boolean mSmartReplyShown;
    private final boolean mFromSmartReply;

    private SmartReplyFragmentParams(boolean smartReplyEnabled, boolean smartReplyShown, boolean fromSmartReply) {
        mSmartReplyEnabled = smartReplyEnabled;
        mSmartReplyShown = smartReplyShown;
        mFromSmartReply = fromSmartReply;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only plain ints are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (enabled, shown, from smart reply) must match the read order in
        // createFromParcel. For example, the flags true, false, true are written as 1, 0, 1.
        dest.writeInt(mSmartReplyEnabled ? 1 : 0);
        dest.writeInt(mSmartReplyShown ? 1 : 0);
        dest.writeInt(mFromSmartReply ? 1 : 0);
    }

    public static final Creator<SmartReplyFragmentParams> CREATOR = new Creator<SmartReplyFragmentParams>() {
        @Override
        public SmartReplyFragmentParams createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the three reads fill the constructor's
            // parameters in write order. Any int other than 1 reads back as false.
            return new SmartReplyFragmentParams(source.readInt() == 1, source.readInt() == 1, source.readInt() == 1);
        }

        @Override
        public SmartReplyFragmentParams[] newArray(int size) {
            return new SmartReplyFragmentParams[size];
        }
    };

    /**
     * Every flag is false unless its setter is called. The setters return the builder so calls can
     * be chained. Each build call makes a new instance from the values set so far.
     */
    public static class Builder {
        private boolean mSmartReplyEnabled;
        private boolean mSmartReplyShown;
        private boolean mFromSmartReply;

        public Builder setSmartReplyEnabled(boolean smartReplyEnabled) {
            mSmartReplyEnabled = smartReplyEnabled;
            return this;
        }

        public Builder setSmartReplyShown(boolean smartReplyShown) {
            mSmartReplyShown = smartReplyShown;
            return this;
        }

        public Builder setFromSmartReply(boolean fromSmartReply) {
            mFromSmartReply = fromSmartReply;
            return this;
        }

        public SmartReplyFragmentParams build() {
            return new SmartReplyFragmentParams(mSmartReplyEnabled, mSmartReplyShown, mFromSmartReply);
        }
    }
}
