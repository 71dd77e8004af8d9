/*
 * An immutable pair of header info and body text that is passed between Android components as a
 * Parcelable. Instances are made through Builder or unparcelled through CREATOR. writeToParcel and
 * createFromParcel must keep one field order: the header parcelable first, then the body string.
 */
package ru.pelraro.share;

import android.os.Parcel;
import android.os.Parcelable;

import ru.pelraro.mailbox.content.header.HeaderInfo;

/**
 * What a new mail starts from: the mail it answers (or forwards) and a text for its body.
 */
public class NewMailParameters implements Parcelable {

    private final HeaderInfo mHeaderInfo;
    private final String mBody;

    /**
     * Private, so instances come only from Builder or CREATOR.
     */
    private NewMailParameters(HeaderInfo headerInfo, String body) {
        mHeaderInfo = headerInfo;
        mBody = body;
    }

    public HeaderInfo getHeaderInfo() {
        return mHeaderInfo;
    }

    public String getBody() {
        return mBody;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mHeaderInfo, flags);
        dest.writeString(mBody);
    }

    public static final Creator<NewMailParameters> CREATOR = new Creator<NewMailParameters>() {
        @Override
        public NewMailParameters createFromParcel(Parcel source) {
            // Reads fields in the order writeToParcel wrote them. HeaderInfo's class loader is
            // passed so that the parcel's HeaderInfo class can be resolved when reading.
            HeaderInfo headerInfo = source.readParcelable(HeaderInfo.class.getClassLoader());
            return new NewMailParameters(headerInfo, source.readString());
        }

        @Override
        public NewMailParameters[] newArray(int size) {
            return new NewMailParameters[size];
        }
    };

    /**
     * Fields left unset stay null, so build() with nothing set gives parameters with a null header
     * and body.
     */
    public static class Builder {
        private HeaderInfo mHeaderInfo;
        private String mBody;

        public Builder setHeaderInfo(HeaderInfo headerInfo) {
            mHeaderInfo = headerInfo;
            return this;
        }

        public Builder setBody(String body) {
            mBody = body;
            return this;
        }

        public NewMailParameters build() {
            return new NewMailParameters(mHeaderInfo, mBody);
        }
    }
}
