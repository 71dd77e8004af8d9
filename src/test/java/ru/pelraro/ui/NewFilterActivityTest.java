/*
 * In setUp, the stub server gets a folder with id 5 named Receipts, folder 0 is loaded, and the
 * test keeps the server's filter list for the login. The tests read that list after each step and
 * add to it directly, relying on it being the list the server changes. Each screen is built from
 * an intent whose action comes from a string resource. Saving and deleting are followed by a wait
 * until the screen finishes. The second test fills the list to twenty filters and expects the save
 * to be refused with a toast while the screen stays open.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.my.mail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import mailserver.FilterHandlers;
import ru.pelraro.StubMailbox;
import ru.pelraro.mailbox.content.Filter;
import ru.pelraro.mailbox.content.MailContentProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The filter screen as its intents open it: a filter made from the given address is stored on the stub server and
 * here, then changed and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class NewFilterActivityTest {

    private Context context;
    private StubMailbox mailbox;
    private List<FilterHandlers.Filter> serverFilters;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        mailbox = new StubMailbox(context);
        mailbox.account.addFolder(5, "Receipts");
        mailbox.loadFolder(0);
        serverFilters = mailbox.server.getFilters().filters(StubMailbox.LOGIN);
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void filterIsAddedChangedAndDeleted() throws Exception {
        // The inner open builds the add-filter intent and the outer one starts the activity; the
        // address arrives as a one-element array under "from_emails".
        Activity screen = open(open(R.string.action_add_filter).putExtra("from_emails", new String[]{"bob@example.org"}));
        assertEquals("bob@example.org", from(screen).getText().toString());
        chooseFolder(screen, "Receipts");
        save(screen);
        // The server stores the sender addresses as a list, printed here in list form.
        assertEquals("[bob@example.org]", serverFilters.get(0).from.toString());
        assertEquals(5L, serverFilters.get(0).folder);
        // The id the server gave the new filter is used to reopen it for editing and deleting.
        String id = serverFilters.get(0).id;
        assertEquals("bob@example.org", storedFilters().get(0).getFrom());

        // edit returns only after the screen shows the expected sender and has filled its folder
        // list.
        screen = edit(id, "bob@example.org");
        from(screen).setText("carol@example.org");
        save(screen);
        assertEquals("[carol@example.org]", serverFilters.get(0).from.toString());
        assertEquals("carol@example.org", storedFilters().get(0).getFrom());

        // Declared final because the anonymous Callable below reads it.
        final Activity deleting = edit(id, "carol@example.org");
        deleting.findViewById(R.id.filter_delete).performClick();
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return deleting.isFinishing();
            }
        });
        assertTrue(serverFilters.isEmpty());
        assertTrue(storedFilters().isEmpty());
        // The toast is read after the wait, so it is the one shown by the delete.
        assertEquals("Filter deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filterOverTheLimitIsRefused() throws Exception {
        // Twenty filters with ids f0 to f19, each in folder 0, go straight into the server's list.
        for (int i = 0; i < 20; i++) {
            serverFilters.add(new FilterHandlers.Filter("f" + i, Collections.singletonList("x@example.org"), 0));
        }
        final Activity screen = open(open(R.string.action_add_filter).putExtra("from_emails", new String[]{"bob@example.org"}));
        chooseFolder(screen, "Inbox");
        // Clicks save directly instead of calling save(), which would wait for the screen to
        // finish; a refused save leaves it open.
        screen.findViewById(R.id.filter_save).performClick();
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Too many filters".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(screen.isFinishing());
        // The refused save added nothing, so the count is still the 20 added above.
        assertEquals(20, serverFilters.size());
    }

    /**
     * setClass sends the intent to NewFilterActivity whatever its action, and "account_name"
     * selects the stub login.
     */
    private Intent open(int action) {
        return new Intent(context.getString(action)).setClass(context, NewFilterActivity.class)
                .putExtra("account_name", StubMailbox.LOGIN);
    }

    private Activity open(Intent intent) {
        return Robolectric.buildActivity(NewFilterActivity.class, intent).setup().get();
    }

    /**
     * The edit screen loads the filter asynchronously; the test waits for both the sender text and
     * the folder list.
     */
    private Activity edit(String id, final String from) throws Exception {
        final Activity screen = open(open(R.string.action_edit_filter).putExtra("filter_id", id));
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return from.equals(from(screen).getText().toString()) && ((Spinner) screen.findViewById(R.id.filter_folder)).getAdapter() != null;
            }
        });
        return screen;
    }

    private void chooseFolder(final Activity screen, String name) throws Exception {
        final Spinner folders = (Spinner) screen.findViewById(R.id.filter_folder);
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return folders.getAdapter() != null;
            }
        });
        // There is no break, so the last matching item wins; if no item matches, the selection
        // stays unchanged.
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            // Items are compared with equals against the name, so the adapter's items must be the
            // folder name strings.
            if (name.equals(folders.getAdapter().getItem(i))) {
                folders.setSelection(i);
            }
        }
    }

    private void save(final Activity screen) throws Exception {
        screen.findViewById(R.id.filter_save).performClick();
        // The screen finishes after a successful save, so finishing is the sign that the save
        // completed.
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    private static EditText from(Activity screen) {
        return (EditText) screen.findViewById(R.id.filter_from);
    }

    private List<Filter> storedFilters() throws Exception {
        // The explicit type arguments give getDao its generic types.
        return MailContentProvider.<Filter, Integer>getDao(context, Filter.class).queryForAll();
    }
}
