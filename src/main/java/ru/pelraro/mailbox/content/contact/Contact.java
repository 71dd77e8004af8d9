package ru.pelraro.mailbox.content.contact;

/**
 * A contact of the phone's address book: a name and one email address.
 */
public class Contact {

    private final String mName;
    private final String mEmail;

    /**
     * Either value may be null, as the address book gives it.
     */
    public Contact(String name, String email) {
        mName = name;
        mEmail = email;
    }

    public String getName() {
        return mName;
    }

    public String getEmail() {
        return mEmail;
    }
}
