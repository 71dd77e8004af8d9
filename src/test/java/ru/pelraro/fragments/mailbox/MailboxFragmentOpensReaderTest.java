/*
 * Follows one mail from a tap in the launcher's list, through the reader, and back to the list.
 * The tap's started-for-result intent is used to build ReadRegularActivity by hand. The reader's
 * result code and intent are then fed back to the list activity, as the system would deliver them.
 * folderOf reads the local database, and message.folder is the server's copy. A 60-second undo
 * delay keeps the delete pending, so Undo can still restore the mail on both sides.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.my.mail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import mailserver.MailStore;
import ru.pelraro.StubMailbox;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.ui.MailboxActivity;
import ru.pelraro.ui.ReadRegularActivity;
import ru.pelraro.ui.RequestCode;

import static ru.pelraro.StubMailbox.rowOf;
import static ru.pelraro.StubMailbox.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tapped row of the mail list opens the reader of its folder with the mail's header; a mail deleted in that reader
 * brings the undo bar back to the list, and undo keeps the mail.
 */
@RunWith(RobolectricTestRunner.class)
public class MailboxFragmentOpensReaderTest {

    private StubMailbox mailbox;

    @Before
    public void setUp() throws Exception {
        mailbox = new StubMailbox(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void tappedRowStartsTheFolderReaderWhoseDeleteShowsTheUndoBarOnTheListAndUndoKeepsTheMail() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // Sixty seconds of undo delay keeps the move pending for the whole test, so Undo cancels
        // it before it can reach the server.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("prefs_key_undo_delay", 60000L).commit();
        final MailStore.Message message = mailbox.account.addMessage(0, null, "Boris <boris@example.org>", "Dinner", "At eight");
        final MailboxActivity activity = Robolectric.buildActivity(MailboxActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowOf(list, "Dinner") != null;
            }
        });
        click(rowOf(list, "Dinner"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // for a result, so that an edit's undo bar comes back to the list
        assertEquals(RequestCode.READ_MAIL.id(), started.requestCode & 0xffff);
        assertEquals(ReadRegularActivity.class.getName(), activity.getPackageManager().resolveActivity(started.intent, 0).activityInfo.name);
        // The reader is built from a copy of the captured intent, the same way the system would
        // start it.
        final ReadRegularActivity reader = Robolectric.buildActivity(ReadRegularActivity.class, new Intent(started.intent)).setup().get();
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reader.getCurrentMailViewFragment() != null && reader.getCurrentMailViewFragment().isMessageLoaded();
            }
        });

        reader.getCurrentMailViewFragment().onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_mailview_action_delete));
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The local row in folder 500002 and a finishing reader show that the delete took
                // effect locally.
                return reader.isFinishing() && folderOf(context, message) == 500002L;
            }
        });
        // The reader's result reaches the list activity as the answer to the request it started;
        // this is what brings up the undo bar.
        shadowOf(activity).receiveResult(started.intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return textView(activity.getWindow().getDecorView(), "Undo") != null;
            }
        });
        textView(activity.getWindow().getDecorView(), "Undo").performClick();
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // After Undo, the local row is back in folder 0, and the server copy, checked
                // below, never left folder 0.
                return folderOf(context, message) == 0L;
            }
        });
        assertEquals(0L, message.folder);
    }

    /**
     * Reads the folder of the local row whose id equals the server message's id, taking the first
     * match. With no row, get(0) throws.
     */
    private static long folderOf(Context context, MailStore.Message message) throws Exception {
        Dao<MailMessage, Integer> dao = MailContentProvider.getDao(context, MailMessage.class);
        return dao.queryForEq(MailMessage.COL_NAME_ID, message.id).get(0).getFolderId();
    }

    /**
     * Searches depth-first for the first TextView whose text equals the given text, ignoring case,
     * so "Undo" also matches "UNDO". It returns null if none matches.
     */
    private static TextView textView(View view, String text) {
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
