package ru.pelraro.mailbox.content.contact;

/**
 * An email entry of the phone's address book.
 */
public class Contact {

    private final String mEmail;

    public Contact(String email) {
        mEmail = email;
    }

    public String getEmail() {
        return mEmail;
    }
}
