/*
 * Before each test, an installed configuration allows category assignment and filter creation, and
 * one message in folder 0 is loaded and opened in the reader. setUp waits until the message's
 * content has arrived. Each test picks the transaction category through the message screen's menu
 * and answers the confirm dialog with its positive button, then lets HostSync run the sync the app
 * requested. With the server up, the category arrives, no filter is made and both queue tables end
 * empty. With the server stopped, the category stays unset and one row stays in each table.
 */
package ru.pelraro.sync;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;
import com.my.mail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;
import java.util.concurrent.Callable;

import mailserver.MailStore;
import ru.pelraro.InstallConfiguration;
import ru.pelraro.MailApplication;
import ru.pelraro.StubMailbox;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.fragments.mailbox.category.CategoryViewModel;
import ru.pelraro.fragments.mailbox.category.SelectCategoryPresenter;
import ru.pelraro.mailbox.content.ChangeMailCategorySyncInfo;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.PendingSyncAction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A category set on the message screen is stored here and queued; the account's sync, which the app asks Android
 * for, sends it to the stub server (HostSync plays Android's part in the sync).
 */
@RunWith(RobolectricTestRunner.class)
public class CategorySyncTest {

    /**
     * The account type must equal the accountType the manifest's sync adapter declares; HostSync
     * asserts it.
     */
    private static final Account ACCOUNT = new Account(StubMailbox.LOGIN, "com.my.mail");

    private Context context;
    private StubMailbox mailbox;
    private MailStore.Message message;
    private MailViewFragment fragment;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The start is settled and the JSON configuration installed before the mailbox and any
        // screen are created.
        InstallConfiguration.settleStart((MailApplication) context);
        InstallConfiguration.install((MailApplication) context, "{\"categoryChange\": {\"allowFilterCreation\": true,"
                + " \"allowAssignCategory\": true}}");
        mailbox = new StubMailbox(context);
        message = mailbox.account.addMessage(0, null, "shop@example.org", "Your order", "paid");
        // Loads folder 0 into the local store so the reader can open the message just added to it.
        mailbox.loadFolder(0);
        fragment = mailbox.openReader(message).getCurrentMailViewFragment();
        // openReader returns before the message content arrives; the menu actions in the tests
        // start only after the fragment has it.
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fragment.getMessageContent() != null;
            }
        });
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void categoryReachesTheServerWhenTheSyncRuns() throws Exception {
        ((AlertDialog) chooseTransactionCategory().getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Blocks in HostSync until the app has requested a sync, then runs the sync adapter to its
        // end.
        runRequestedSync();
        // Reads the stub server's own message object, so "travel" is the category the server
        // received.
        assertEquals("travel", message.category);
        // A positive answer to the confirm dialog sets the category without adding a filter on the
        // server.
        assertTrue(mailbox.server.getFilters().filters(StubMailbox.LOGIN).isEmpty());
        // A sync that reached the server leaves neither queue table with rows.
        assertTrue(pending(PendingSyncAction.class).isEmpty());
        assertTrue(pending(ChangeMailCategorySyncInfo.class).isEmpty());
    }

    @Test
    public void changeStaysQueuedWhileTheServerCannotBeReached() throws Exception {
        ((AlertDialog) chooseTransactionCategory().getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Stopping the server after the change is queued but before the sync makes the sync's
        // requests fail.
        mailbox.server.stop();
        runRequestedSync();
        assertNull(message.category);
        // The failed sync keeps exactly one row in each queue table for a later run.
        assertEquals(1, pending(PendingSyncAction.class).size());
        assertEquals(1, pending(ChangeMailCategorySyncInfo.class).size());
    }

    /**
     * Opens the category dialog from the message screen's menu and picks its transaction category; answers the
     * confirm dialog that follows.
     */
    private DialogFragment chooseTransactionCategory() throws Exception {
        // Calls the fragment's menu handler directly with a menu item carrying the change-category
        // action id.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_mailview_action_change_cat));
        // The category dialog is added through the fragment manager later, so the test polls for
        // its tag.
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fragment.getFragmentManager().findFragmentByTag("CHANGE_CATEGORY_DLG") != null;
            }
        });
        ListView list = ((AlertDialog) ((DialogFragment) fragment.getFragmentManager()
                .findFragmentByTag("CHANGE_CATEGORY_DLG")).getDialog()).getListView();
        // Clicks the first CategoryViewModel of type TRANSACTION and skips every other row. If
        // there is none, nothing is clicked and the wait for "confirm" below never succeeds.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CategoryViewModel
                    && ((CategoryViewModel) item).getType() == SelectCategoryPresenter.View.ViewModel.Type.TRANSACTION) {
                // The click passes no view, and the row's position doubles as its id.
                list.performItemClick(null, i, i);
                break;
            }
        }
        // Picking the category opens a second dialog, tagged "confirm", whose fragment is returned
        // for the caller to answer.
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fragment.getFragmentManager().findFragmentByTag("confirm") != null;
            }
        });
        return (DialogFragment) fragment.getFragmentManager().findFragmentByTag("confirm");
    }

    private void runRequestedSync() throws Exception {
        // Runs the sync for the fixed account and the mail content provider's authority.
        HostSync.runRequested(context, ACCOUNT, MailContentProvider.AUTHORITY);
    }

    private <T> List<T> pending(Class<T> table) throws Exception {
        // Each queue class has its own table; queryForAll returns every row in it.
        Dao<T, Integer> dao = MailContentProvider.getDao(context, table);
        return dao.queryForAll();
    }
}
