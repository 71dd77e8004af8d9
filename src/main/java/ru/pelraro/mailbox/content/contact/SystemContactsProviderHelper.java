package ru.pelraro.mailbox.content.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's address book (the contacts provider; the caller holds READ_CONTACTS).
 */
public class SystemContactsProviderHelper {

    private SystemContactsProviderHelper() {
    }

    /**
     * One contact for each email entry of the address book; {@code withEmailOnly} skips the entries whose
     * address is empty, {@code visibleOnly} the contacts the address book hides.
     */
    public static List<Contact> getSystemContacts(Context context, boolean withEmailOnly, boolean visibleOnly) {
        List<Contact> contacts = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS},
                visibleOnly ? ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1" : null, null, null);
        if (cursor == null) {
            return contacts;
        }
        try {
            while (cursor.moveToNext()) {
                if (!withEmailOnly || !TextUtils.isEmpty(cursor.getString(0))) {
                    contacts.add(new Contact(cursor.getString(0)));
                }
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }
}
