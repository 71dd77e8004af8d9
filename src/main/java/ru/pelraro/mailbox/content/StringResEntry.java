/*
 * Holds one localized string resource value together with the qualifiers it applies to: language,
 * country, orientation, width and height. The constructor splits a locale string such as "en_US"
 * into language and country. The object can be passed through a Parcel or Java serialization.
 * getWeight counts how many qualifiers are set, and equals and hashCode compare all seven fields.
 */
package ru.pelraro.mailbox.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class StringResEntry implements Parcelable, Serializable, ResEntry {

	/**
	 * A locale of exactly five characters, such as "en_US", carries a country code at offsets 3 to
	 * 5.
	 */
	public static final int VALID_ISO_639_1_LOCALE_LEN = 5;
    public static final int LANG_ISO_OFFSET_START = 0;
    public static final int LANG_ISO_OFFSET_END = 2;
    public static final int COUNTRY_ISO_OFFSET_START = 3;
    public static final int COUNTRY_ISO_OFFSET_END = 5;
    private static final long serialVersionUID = -6920723304753409590L;
    /**
     * Rebuilds entries through the Parcel constructor, which reads fields in writeToParcel's
     * order.
     */
    public static final Parcelable.Creator<StringResEntry> CREATOR = new Parcelable.Creator<StringResEntry>() {
        public StringResEntry createFromParcel(Parcel in) {
            return new StringResEntry(in);
        }

        public StringResEntry[] newArray(int size) {
            return new StringResEntry[size];
        }
    };

	private String mKey;
	private String mValue;
	private String mLang;
    private String mCountry;
	private String mHeight;
	private String mWidth;
	private String mOrientation;

	/**
	 * A non-null locale needs at least two characters, or the language substring throws. "en"
	 * gives lang "en" and no country, while "en_US" gives "en" and "US".
	 */
	public StringResEntry(String key, String value, String locale, String orientation, String width, String height) {

		this.mKey = key;
		this.mValue = value;
		this.mLang = locale != null ? locale.substring(LANG_ISO_OFFSET_START, LANG_ISO_OFFSET_END) : null;
        // Any length other than five leaves country null, so "en-GB-x" keeps only "en".
        this.mCountry = locale != null && locale.length() == VALID_ISO_639_1_LOCALE_LEN ?
                locale.substring(COUNTRY_ISO_OFFSET_START, COUNTRY_ISO_OFFSET_END) : null;
		this.mOrientation = orientation;
		this.mWidth = width;
		this.mHeight = height;
	}

	public String getLang() {
		return mLang;
	}

	public String getValue() {
		return mValue;
	}

	public String getKey() {
		return mKey;
	}

    public String getCountry() {
        return mCountry;
    }

	public String getHeight() {
		return mHeight;
	}

	public String getWidth() {
		return mWidth;
	}

	public String getOrientation() {
		return mOrientation;
	}

	/**
	 * Compares all seven fields with null-safe equality, where two nulls count as equal, matching
	 * the fields that hashCode mixes.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof StringResEntry)) {
			return false;
		}

		StringResEntry that = (StringResEntry) o;

		if (mHeight != null ? !mHeight.equals(that.mHeight) : that.mHeight != null) {
			return false;
		}
		if (mKey != null ? !mKey.equals(that.mKey) : that.mKey != null) {
			return false;
		}
		if (mLang != null ? !mLang.equals(that.mLang) : that.mLang != null) {
			return false;
		}
        if (mCountry != null ? !mCountry.equals(that.mCountry) : that.mCountry != null) {
            return false;
        }
		if (mOrientation != null ? !mOrientation.equals(that.mOrientation) : that.mOrientation != null) {
			return false;
		}
		if (mValue != null ? !mValue.equals(that.mValue) : that.mValue != null) {
			return false;
		}
		if (mWidth != null ? !mWidth.equals(that.mWidth) : that.mWidth != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Standard 31-multiplier hash over the same fields equals compares, so equal entries hash
		// alike.
		int result = mKey != null ? mKey.hashCode() : 0;
		result = 31 * result + (mValue != null ? mValue.hashCode() : 0);
		result = 31 * result + (mLang != null ? mLang.hashCode() : 0);
        result = 31 * result + (mCountry != null ? mCountry.hashCode(): 0);
		result = 31 * result + (mHeight != null ? mHeight.hashCode() : 0);
		result = 31 * result + (mWidth != null ? mWidth.hashCode() : 0);
		result = 31 * result + (mOrientation != null ? mOrientation.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("StringResEntry{");
		sb.append("mKey='").append(mKey).append('\'');
		sb.append(", mValue='").append(mValue).append('\'');
		sb.append(", mLang='").append(mLang).append('\'');
        sb.append(", mCountry='").append(mCountry).append('\'');
		sb.append(", mHeight='").append(mHeight).append('\'');
		sb.append(", mWidth='").append(mWidth).append('\'');
		sb.append(", mOrientation='").append(mOrientation).append('\'');
		sb.append('}');
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the Parcel constructor below; reordering
		// either one shifts values into the wrong fields.
		dest.writeString(mKey);
		dest.writeString(mValue);
		dest.writeString(mLang);
        dest.writeString(mCountry);
		dest.writeString(mHeight);
		dest.writeString(mWidth);
		dest.writeString(mOrientation);
	}

	protected StringResEntry(Parcel in) {
		this.mKey = in.readString();
		this.mValue = in.readString();
		this.mLang = in.readString();
        this.mCountry = in.readString();
		this.mHeight = in.readString();
		this.mWidth = in.readString();
		this.mOrientation = in.readString();
	}

    /**
     * One point for each of the five qualifiers: lang, country, orientation, width and height.
     */
    private static final int MAX_WEIGHT = 5;

    @Override
    public int getWeight() {
        int weight = MAX_WEIGHT;
        if (TextUtils.isEmpty(getLang())) {
            weight -= 1;
        }
        if (TextUtils.isEmpty(getCountry())) {
            weight -= 1;
        }
        if (TextUtils.isEmpty(getOrientation())) {
            weight -= 1;
        }
        if (TextUtils.isEmpty(getWidth())) {
            weight -= 1;
        }
        if (TextUtils.isEmpty(getHeight())) {
            weight -= 1;
        }
        return weight;
    }
}
