/*
 * A name-value pair for request parameters that also carries an index, so a collection parameter
 * can yield several pairs with one name that stay distinct. Equality and hashing use name, value
 * and index together.
 */
package ru.pelraro.mailbox.cmd.server;

import org.apache.http.NameValuePair;

import java.util.Objects;

/**
 * One request parameter; the elements of a collection parameter share the name and keep their index.
 */
public class ParamNameValuePair implements NameValuePair {

    private final String mName;
    private final String mValue;
    private final int mIndex;

    /**
     * Single values take index 0.
     */
    public ParamNameValuePair(String name, String value) {
        this(name, value, 0);
    }

    public ParamNameValuePair(String name, String value, int index) {
        mName = name;
        mValue = value;
        mIndex = index;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getValue() {
        return mValue;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ParamNameValuePair)) {
            return false;
        }
        ParamNameValuePair pair = (ParamNameValuePair) o;
        // The same name and value at different indexes are not equal, e.g. url=a at 0 and url=a at
        // 1.
        return mIndex == pair.mIndex && Objects.equals(mName, pair.mName) && Objects.equals(mValue, pair.mValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mName, mValue, mIndex);
    }

    @Override
    public String toString() {
        // Raw name=value text; nothing is URL-encoded here.
        return mName + "=" + mValue;
    }
}
