/*
 * Runs the message menu's edit operations end to end against a stub mail server. Each test stores
 * one message in the app's database, then either submits an operation or opens the move dialog,
 * aimed at a result-receiver fragment. It checks the database as soon as the receiver reports and
 * polls the stub server for the later change. The host activity keeps the last snackbar, and the
 * receiver keeps the request code that the tests poll to know the operation has reported.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.my.mail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import mailserver.MailStore;
import ru.pelraro.StubMailbox;
import ru.pelraro.ctrl.dialogs.MoveToFolderDialog;
import ru.pelraro.ctrl.dialogs.UndoListenerMailViewFabric;
import ru.pelraro.ctrl.dialogs.WaitForActionDialogComplereFactory;
import ru.pelraro.fragments.mailbox.MailsUndoStringProvider;
import ru.pelraro.fragments.mailbox.SnackbarHost;
import ru.pelraro.fragments.mailbox.SnackbarParams;
import ru.pelraro.fragments.mailbox.UndoHandlerFragment;
import ru.pelraro.mailbox.content.EditOperationContextImpl;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.RequestCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message menu's edits as its operations run them: the progress dialog edits the mail in the database at once,
 * reports to the result receiver with the undo id, and the edit reaches the server after the undo delay (none here).
 */
@RunWith(RobolectricTestRunner.class)
public class DialogEditOperationTest {

    private StubMailbox mailbox;
    private MailStore.Account account;
    private HostActivity activity;
    private Receiver receiver;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        mailbox = new StubMailbox(context);
        account = mailbox.account;
        // Work is the move target, and folder 950 holds the mail for the no-spam case.
        account.addFolder(7, "Work");
        account.addFolder(950, "Spam");
        // commit writes synchronously, so the delay value is in place before any operation reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("prefs_key_undo_delay", 0L).commit();
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        receiver = new Receiver();
        // The receiver must be attached before a dialog can target it or an operation can report
        // to it.
        activity.getSupportFragmentManager().beginTransaction().add(receiver, "receiver").commitNow();
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void removeFromTrashDeletesMailForGood() throws Exception {
        // The mail starts in folder 500002, the same folder whose undo listener submit wires in.
        final MailStore.Message mail = load(500002, "Old");
        submit(new RemoveFromTrashOperation.Builder(), mail, RequestCode.REMOVE_FROM_TRASH_DIALOG);
        awaitResult();
        assertEquals(RequestCode.REMOVE_FROM_TRASH_DIALOG, receiver.code);
        // The database copy is gone as soon as the result arrives; the server's copy is checked
        // separately below.
        assertEquals(null, mailbox.stored(mail));

        // The server change comes later, so this polls until the stub account no longer has the
        // message.
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return account.message(mail.id) == null;
            }
        });
    }

    @Test
    public void markNoSpamTakesMailBackToInbox() throws Exception {
        final MailStore.Message mail = load(950, "Offer");
        submit(new MarkNoSpamOperation.Builder(), mail, RequestCode.NO_SPAM_DIALOG);
        awaitResult();
        assertEquals(RequestCode.NO_SPAM_DIALOG, receiver.code);
        // The stored copy is already in folder 0 when the result arrives.
        assertEquals(0L, mailbox.stored(mail).getFolderId());

        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The server's copy follows once the edit is sent.
                return mail.folder == 0L;
            }
        });
    }

    @Test
    public void moveToFolderDialogMovesToChosenFolder() throws Exception {
        final MailStore.Message mail = load(0, "Report");
        MoveToFolderDialog dialog = MoveToFolderDialog.newInstance(R.string.action_move_to_folder,
                factory(mail), new UndoListenerMailViewFabric(), new MailsUndoStringProvider(1),
                new WaitForActionDialogComplereFactory(), 0L, 500014L);
        // The dialog targets the receiver both as its target fragment and by request code, so its
        // result reaches onRequestResult with that code.
        dialog.setTargetFragment(receiver, RequestCode.MOVE_DIALOG.id());
        dialog.setRequestCode(RequestCode.MOVE_DIALOG);
        activity.getSupportFragmentManager().beginTransaction().add(dialog, "FOLDER_SELECTION_DIALOG").commitNow();
        // Idling lets the dialog build its folder list before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView folders = ((AlertDialog) dialog.getDialog()).getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            // Each folder name is read from the adapter item's string form.
            names.add(String.valueOf(folders.getAdapter().getItem(i)));
        }
        // Inbox must be absent and Work present. On failure, the full list is the message.
        assertTrue(names.toString(), !names.contains("Inbox") && names.contains("Work"));
        // Work is clicked by its position in the list, and no row view is passed.
        folders.performItemClick(null, names.indexOf("Work"), 0);
        awaitResult();
        assertEquals(RequestCode.MOVE_DIALOG, receiver.code);
        // 7 is the id given to Work in set-up.
        assertEquals(7L, mailbox.stored(mail).getFolderId());
    }

    /**
     * Adds the mail on the server and loads its folder, so the database holds the copy the
     * operations edit.
     */
    private MailStore.Message load(long folder, String subject) throws Exception {
        MailStore.Message mail = account.addMessage(folder, null, "bob@example.org", subject, "text");
        mailbox.loadFolder(folder);
        return mail;
    }

    private EditorFactory factory(MailStore.Message mail) {
        // Builds an editor for this single message id.
        return new EditorFactory.MailsEditorFactory(mail.id, new EditOperationContextImpl(false));
    }

    /**
     * Wires the operation to the receiver, the activity's fragment manager and an undo listener
     * for folder 500002, then submits it. The result reaches the receiver asynchronously.
     */
    private void submit(DialogEditOperation.Builder<?> builder, MailStore.Message mail, RequestCode code) {
        builder.setEditorFactory(factory(mail))
                .setProvider(new MailsUndoStringProvider(1))
                .setUndoListener(new UndoListenerMailViewFabric().getForFolder(500002L))
                .setRequestCode(code)
                .setDialogResultReceiver(receiver)
                .setFragmentManager(activity.getSupportFragmentManager())
                .build().submit();
    }

    /**
     * Polls until the receiver has a request code, which means the operation has reported.
     */
    private void awaitResult() throws Exception {
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return receiver.code != null;
            }
        });
    }

    /**
     * A screen that shows snackbars (the receiver's undo bar).
     */
    public static class HostActivity extends BaseMailActivity implements SnackbarHost {
        /**
         * Keeps the last snackbar shown; returning true reports that it was shown.
         */
        SnackbarParams shown;

        @Override
        public boolean showSnackbar(SnackbarParams snackBar) {
            shown = snackBar;
            return true;
        }
    }

    /**
     * The result receiver: it takes the undo id as the list does.
     */
    public static class Receiver extends UndoHandlerFragment {
        RequestCode code;

        @Override
        public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
            // The code is recorded first because the tests poll on it; the undo id is then taken
            // from the data.
            code = requestCode;
            handleUndoIntent(data);
        }
    }
}
