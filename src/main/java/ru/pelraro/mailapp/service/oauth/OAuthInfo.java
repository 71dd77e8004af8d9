/*
 * Parcelable result of getOAuthInfo: an optional display name, an optional avatar bitmap and an
 * OperationStatus code. Static factories set the code. writeToParcel and the Parcel constructor
 * must keep the same field order so that CREATOR can rebuild the object on the caller's side.
 */
package ru.pelraro.mailapp.service.oauth;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

/**
 * Результаты вызова методов сервиса
 *
 */
public class OAuthInfo implements Parcelable {

    @Nullable
    private String displayName;

    @Nullable
    private Bitmap avatar;

    /**
     * create sets 0, accessDenied sets -1 and noAccounts sets -2. Both failure codes come with a
     * null name and a null avatar.
     */
    private int resultCode;

    private OAuthInfo(@Nullable String displayName, @Nullable Bitmap avatar, int resultCode) {
        this.displayName = displayName;
        this.avatar = avatar;
        this.resultCode = resultCode;
    }

    protected OAuthInfo(Parcel in) {
        this.displayName = in.readString();
        // Fields are read in write order: string, parcelable, int. Changing only one side would
        // misread every later field.
        this.avatar = in.readParcelable(Bitmap.class.getClassLoader());
        this.resultCode = in.readInt();
    }

    public static OAuthInfo create(@Nullable String displayName, @Nullable Bitmap avatar) {
        return new OAuthInfo(displayName, avatar, OperationStatus.RESULT_OK.getCode());
    }

    public static OAuthInfo accessDenied() {
        return new OAuthInfo(null, null, OperationStatus.ACCESS_DENIED.getCode());
    }

    public static OAuthInfo noAccounts() {
        return new OAuthInfo(null, null, OperationStatus.NO_ACCOUNTS.getCode());
    }

    @Nullable
    public String getDisplayName() {
        return displayName;
    }

    @Nullable
    public Bitmap getAvatar() {
        return avatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.displayName);
        // The avatar may be null; writeParcelable records this so that readParcelable returns
        // null.
        dest.writeParcelable(this.avatar, flags);
        dest.writeInt(this.resultCode);
    }

    public int getResultCode() {
        return resultCode;
    }

    public static final Creator<OAuthInfo> CREATOR = new Creator<OAuthInfo>() {
        @Override
        public OAuthInfo createFromParcel(Parcel in) {
            return new OAuthInfo(in);
        }

        @Override
        public OAuthInfo[] newArray(int size) {
            return new OAuthInfo[size];
        }
    };
}
