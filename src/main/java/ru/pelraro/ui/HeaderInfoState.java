/*
 * Wraps one HeaderInfo so the reader can put it into a Parcel: the header is written as a nested
 * parcelable, and CREATOR reads it back with HeaderInfo's class loader.
 */
package ru.pelraro.ui;

import android.os.Parcel;
import android.os.Parcelable;

import ru.pelraro.mailbox.content.header.HeaderInfo;

/**
 * The header of the mail a reader shows now; it is kept through the reader's recreation.
 */
public class HeaderInfoState implements Parcelable {

    private final HeaderInfo headerInfo;

    public HeaderInfoState(HeaderInfo headerInfo) {
        this.headerInfo = headerInfo;
    }

    public HeaderInfo getHeaderInfo() {
        return headerInfo;
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are declared in the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The caller's flags are passed on to the nested header.
        dest.writeParcelable(headerInfo, flags);
    }

    public static final Parcelable.Creator<HeaderInfoState> CREATOR = new Parcelable.Creator<HeaderInfoState>() {
        public HeaderInfoState createFromParcel(Parcel in) {
            // HeaderInfo's class loader is needed so the nested parcelable's class can be found
            // when unparcelling.
            return new HeaderInfoState(in.<HeaderInfo>readParcelable(HeaderInfo.class.getClassLoader()));
        }

        public HeaderInfoState[] newArray(int size) {
            return new HeaderInfoState[size];
        }
    };
}
