/*
 * Pairs each requested Android permission name with a string resource explaining it, checks
 * whether the app holds it, and turns lists of these into the name arrays that permission requests
 * take.
 */
package ru.pelraro.mailbox.content;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import com.my.mail.R;

import java.util.List;

/**
 * A runtime permission the app asks for, with the message that tells why it is needed.
 */
public enum Permission {
    READ_CONTACTS(Manifest.permission.READ_CONTACTS, R.string.permission_contacts_description),
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_storage_description);

    private final String mName;
    @StringRes
    private final int mDescription;

    Permission(String name, @StringRes int description) {
        mName = name;
        mDescription = description;
    }

    public boolean isGranted(Context context) {
        // Granted only when the check returns PERMISSION_GRANTED; any other result counts as not
        // granted.
        return ContextCompat.checkSelfPermission(context, mName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A message with one %s for the app's name.
     */
    @StringRes
    public int getDescription() {
        return mDescription;
    }

    /**
     * Keeps list order, so results can be matched back by index; the context is not used, and an
     * empty list gives an empty array.
     */
    public static String[] permissionsToNames(Context context, List<Permission> permissions) {
        String[] names = new String[permissions.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = permissions.get(i).mName;
        }
        return names;
    }
}
