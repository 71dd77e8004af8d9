/*
 * Drives the undoable move-to-trash and mark-as-spam dialogs against a stub mailbox that holds one
 * message in folder 0. Each dialog is shown with the list fragment as its target. The list passes
 * the result on to the undo handling, and the host activity records the snackbar it is asked to
 * show. The tests then either press the snackbar's action or dismiss it, and compare the app's
 * stored copy of the message, read through mailbox.stored, with the server's message and its
 * requests.
 */
package ru.pelraro.ctrl.dialogs;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.Callable;

import mailserver.MailStore;
import mailserver.StubMailServer;
import ru.pelraro.StubMailbox;
import ru.pelraro.fragments.mailbox.MailsUndoStringProvider;
import ru.pelraro.fragments.mailbox.SnackbarHost;
import ru.pelraro.fragments.mailbox.SnackbarParams;
import ru.pelraro.fragments.mailbox.UndoHandlerFragment;
import ru.pelraro.mailbox.content.EditOperationContextImpl;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.RequestCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The undoable edit dialogs as the list's edit mode opens them: the dialog edits, reports to the list, and the list
 * shows the undo bar; undo restores the mail, dismissing the bar sends the edit at once.
 */
@RunWith(RobolectricTestRunner.class)
public class UndoableDialogsTest {

    /**
     * Created anew before each test and stopped after it.
     */
    private StubMailbox mailbox;
    /**
     * The server-side message; its folder field shows what the server holds, while
     * mailbox.stored(first) gives the app's copy.
     */
    private MailStore.Message first;
    private HostActivity activity;
    private ListFragment list;

    @Before
    public void setUp() throws Exception {
        mailbox = new StubMailbox(RuntimeEnvironment.getApplication());
        // A zero undo delay, written with commit so it is on disk before any dialog reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("prefs_key_undo_delay", 0L).commit();
        // Folder 950 is the spam test's expected destination, both in the stored copy and on the
        // server.
        mailbox.account.addFolder(950, "Spam");
        // The single message the factory edits; it starts in folder 0, the folder the edit context
        // names.
        first = mailbox.account.addMessage(0, null, "bob@example.org", "First", "one");
        mailbox.loadFolder(0);
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        list = new ListFragment();
        // commitNow attaches the list at once, so it is a valid target fragment when a dialog is
        // opened with setTargetFragment.
        activity.getSupportFragmentManager().beginTransaction().add(list, "list").commitNow();
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void undoOfMoveToTrashRestoresAndSendsNothing() throws Exception {
        // 500002 is the destination folder id; right after the bar appears the stored copy must
        // already sit there, before anything is sent.
        open(MoveCompleteDialog.newInstance(500002L, factory(), new MailsUndoStringProvider(1), null), RequestCode.REMOVE_COMMON);
        awaitUndoBar();
        assertEquals("1 message moved to Trash", activity.shown.getMessage());
        assertEquals(500002L, mailbox.stored(first).getFolderId());

        // The snackbar's action is the undo; passing null for the view works because the listener
        // is only invoked here, not tied to a real click.
        activity.shown.getActionListener().onClick(null);
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return mailbox.stored(first).getFolderId() == 0L;
            }
        });
        // Gives any delayed send time to happen, so that the request check below can show that
        // undo stopped the move from reaching the server.
        Thread.sleep(3000);
        // The server's copy never left folder 0.
        assertEquals(0L, first.folder);
        for (StubMailServer.Request request : mailbox.server.getRequests()) {
            assertFalse(request.toString(), request.path.equals("cgi-bin/movemsg"));
        }
    }

    @Test
    public void dismissedUndoBarSendsSpamAtOnce() throws Exception {
        open(MarkSpamCompleteDialog.newInstance(factory(), new MailsUndoStringProvider(1), null), RequestCode.SPAM_COMMON);
        awaitUndoBar();
        assertEquals("1 message marked as spam", activity.shown.getMessage());
        assertEquals(950L, mailbox.stored(first).getFolderId());
        assertEquals(RequestCode.SPAM_COMMON, list.code);

        // Dismissing the bar without undo must send the spam edit, so the server's message reaches
        // folder 950.
        activity.shown.getCallback().onDismissed();
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return first.folder == 950L;
            }
        });
    }

    /**
     * The editor works on folder 0 with the one message id, and has no extra string ids and no
     * threads.
     */
    private EditorFactory factory() {
        return new EditorFactory.CommonEditorFactory(new EditOperationContextImpl(new long[]{0L}, false),
                Collections.singletonList(first.id), Collections.<String>emptyList(), Collections.<MetaThread>emptyList());
    }

    /**
     * The request code's id travels with the target, so the dialog's result comes back to the
     * list's onRequestResult as that code.
     */
    private void open(AccessDialogFragment dialog, RequestCode code) {
        dialog.setTargetFragment(list, code.id());
        dialog.show(activity.getSupportFragmentManager(), "edit");
    }

    /**
     * Polls until the host has been asked to show a snackbar, which happens only after the
     * dialog's result has been handled.
     */
    private void awaitUndoBar() throws Exception {
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.shown != null;
            }
        });
    }

    /**
     * A screen that shows snackbars, as the list's screen does.
     */
    public static class HostActivity extends BaseMailActivity implements SnackbarHost {
        /**
         * Holds the most recent snackbar so tests can read its message and invoke its action or
         * dismissal callback.
         */
        SnackbarParams shown;

        @Override
        public boolean showSnackbar(SnackbarParams snackBar) {
            shown = snackBar;
            // Returns true to report the snackbar as shown.
            return true;
        }
    }

    /**
     * A list that takes the edit dialogs' results as the list of the edit mode does.
     */
    public static class ListFragment extends UndoHandlerFragment {
        /**
         * The last request code received, which the spam test compares with SPAM_COMMON.
         */
        RequestCode code;

        @Override
        public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
            code = requestCode;
            // Hands the result data to the inherited undo handling, which the tests expect to ask
            // the host for the undo snackbar.
            handleUndoIntent(data);
        }
    }
}
