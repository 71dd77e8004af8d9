/*
 * Stores one account per row keyed by login, with password, ordering, authenticator type and
 * transport, and is Serializable so whole profiles can be passed as objects. The copy constructor
 * duplicates every field, and switchTransport builds on it to vary only the transport. The
 * transient refreshed mark is neither stored in a column nor serialized, and equals and hashCode
 * leave it out.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Objects;

import ru.pelraro.auth.Authenticator;

/**
 * A mail account of the app: its login (the row's key), password and how the app talks to its
 * server. The same account is also kept in Android's AccountManager.
 */
@DatabaseTable(tableName = MailboxProfile.TABLE_NAME)
public class MailboxProfile implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "mailbox_profile";
    public static final String COL_NAME_LOGIN = "_id";

    /**
     * The protocol the app reads the account's mail with.
     */
    public enum TransportType {
        HTTP, IMAP
    }

    /**
     * Primary key, so no two rows share a login.
     */
    @DatabaseField(columnName = COL_NAME_LOGIN, id = true)
    private String mLogin;
    @DatabaseField(columnName = "password")
    private String mPassword;
    @DatabaseField(columnName = "order_number")
    private int mOrderNumber;
    /**
     * New profiles start with the default authenticator type and HTTP transport; the constructors
     * that take no type keep that default.
     */
    @DatabaseField(columnName = "type")
    private Authenticator.Type mType = Authenticator.Type.getDefaultType();
    @DatabaseField(columnName = "transport_type")
    private TransportType mTransportType = TransportType.HTTP;
    /**
     * Kept only in memory, with no column and marked transient, so it is false after a row is read
     * or an object is deserialized until setRefreshed runs.
     */
    private transient boolean mRefreshed;

    public MailboxProfile() {
    }

    public MailboxProfile(String login, String password) {
        mLogin = login;
        mPassword = password;
    }

    public MailboxProfile(String login, String password, Authenticator.Type type) {
        this(login, password);
        mType = type;
    }

    public MailboxProfile(MailboxProfile other) {
        mLogin = other.mLogin;
        mPassword = other.mPassword;
        mOrderNumber = other.mOrderNumber;
        mType = other.mType;
        mTransportType = other.mTransportType;
        mRefreshed = other.mRefreshed;
    }

    public String getLogin() {
        return mLogin;
    }

    public String getPassword() {
        return mPassword;
    }

    public void clearPassword() {
        // The password takes part in equality, so afterwards this profile no longer equals one
        // that still holds the password.
        mPassword = null;
    }

    public int getOrderNumber() {
        return mOrderNumber;
    }

    public Authenticator.Type getType() {
        return mType;
    }

    public TransportType getTransportType() {
        return mTransportType;
    }

    /**
     * A copy of this profile that reads its mail over the given transport.
     */
    public MailboxProfile switchTransport(TransportType transportType) {
        // The original is left unchanged; e.g. an HTTP profile switched to IMAP gives a second
        // object equal to it in every field but the transport.
        MailboxProfile profile = new MailboxProfile(this);
        profile.mTransportType = transportType;
        return profile;
    }

    /**
     * Marks that the fields were read back from the database.
     */
    public void setRefreshed() {
        mRefreshed = true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MailboxProfile that = (MailboxProfile) o;
        return Objects.equals(mLogin, that.mLogin)
                && Objects.equals(mPassword, that.mPassword)
                && mOrderNumber == that.mOrderNumber
                && mType == that.mType
                && mTransportType == that.mTransportType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mLogin, mPassword, mOrderNumber, mType, mTransportType);
    }

    @Override
    public String toString() {
        // Prints only login and transport; the password is left out.
        return "MailboxProfile{login=" + mLogin + ", transport=" + mTransportType + "}";
    }
}
