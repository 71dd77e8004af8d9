package ru.pelraro.mailbox.content.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's address book (the caller holds READ_CONTACTS).
 */
public class SystemContactsProviderHelper {

    private SystemContactsProviderHelper() {
    }

    /**
     * One contact per email address of the address book; with {@code visibleOnly} only the contacts the address
     * book shows, with {@code starredOnly} only the favourites.
     */
    public static List<Contact> getSystemContacts(Context context, boolean visibleOnly, boolean starredOnly) {
        List<Contact> contacts = new ArrayList<>();
        // With neither filter the selection is "1", which matches every row. With both it is
        // "in_visible_group = 1 AND starred = 1".
        String selection = (visibleOnly ? ContactsContract.Contacts.IN_VISIBLE_GROUP + " = 1" : "1")
                + (starredOnly ? " AND " + ContactsContract.Contacts.STARRED + " = 1" : "");
        // Queried on the email rows, so a contact with two addresses gives two entries and one
        // with none gives none.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.ADDRESS},
                selection, null, null);
        // The resolver may return null, and then the list is empty.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Columns are read by position, in the order of the projection.
                    contacts.add(new Contact(cursor.getString(0), cursor.getString(1)));
                }
            } finally {
                cursor.close();
            }
        }
        return contacts;
    }
}
