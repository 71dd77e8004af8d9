/*
 * Runs CheckContactExistsCommand against a fake contacts provider registered for the contacts
 * authority. The command runs three times through ArbiterFactory's arbiter, each run awaited for
 * up to ten seconds: once before READ_CONTACTS is granted, then twice after, with the stored
 * address and with the same address capitalised. AddressBook returns the same single row for every
 * query and ignores the selection, so the capitalised lookup tests the command's own comparison.
 */
package ru.pelraro.mailbox.cmd;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.arbiter.ArbiterFactory;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CheckContactExistsCommandTest {

    @Test
    public void findsTheAddressInTheAddressBookOnlyWithThePermission() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Registers AddressBook under ContactsContract.AUTHORITY, so contacts queries made in this
        // test reach it.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);

        // This check must come before grantPermissions, because the grant stays in force for the
        // rest of the test.
        CheckContactExistsCommand.ContactCheckResult denied = check(context, "ann@example.org");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        CheckContactExistsCommand.ContactCheckResult found = check(context, "ann@example.org");
        // Differs only in case. AddressBook returns its row whatever the selection, so the
        // expected miss means the command itself rejects the returned address.
        CheckContactExistsCommand.ContactCheckResult missing = check(context, "Ann@example.org");

        assertFalse(denied.getHasPermission());
        assertFalse(denied.getFound());
        assertTrue(found.getHasPermission());
        assertTrue(found.getFound());
        assertFalse(missing.getFound());
    }

    private static CheckContactExistsCommand.ContactCheckResult check(Context context, String email) throws Exception {
        return (CheckContactExistsCommand.ContactCheckResult) new CheckContactExistsCommand(context, email)
                .execute(ArbiterFactory.getInstance(context)).get(10, TimeUnit.SECONDS);
    }

    /**
     * An address book with one email entry.
     */
    public static class AddressBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns follow the caller's projection, so the cursor fits whatever columns the
            // command asks for.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++) {
                // Email.ADDRESS gets the address, and every other requested column gets Ann.
                row[i] = ContactsContract.CommonDataKinds.Email.ADDRESS.equals(projection[i]) ? "ann@example.org" : "Ann";
            }
            cursor.addRow(row);
            return cursor;
        }

        /**
         * The test uses only query; the other operations do nothing and report that nothing
         * changed.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
