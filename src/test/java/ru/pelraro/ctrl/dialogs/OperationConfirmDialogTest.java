/*
 * setUp adds one mail on the server, loads it into the app's database, hosts a bare Target
 * fragment in an empty Activity, and shows the unsubscribe confirmation with that fragment as its
 * target. Each test then presses one of the dialog's buttons. The confirmed test looks for the
 * effects in three places: the target's recorded request code, the stub server's request log, and
 * the app's stored copy of the mail. The cancelled test checks that none of them appears.
 */
package ru.pelraro.ctrl.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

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
import mailserver.StubMailServer;
import ru.pelraro.StubMailbox;
import ru.pelraro.fragments.UnsubscribeDialogFactory;
import ru.pelraro.fragments.mailbox.BaseMailFragment;
import ru.pelraro.mailbox.content.EditOperationContextImpl;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.impl.EditOperationFactory;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.RequestCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The confirmation the message menu's unsubscribe opens (UnsubscribeDialogFactory): it shows the sender and the
 * count; confirmed, it reports to its target, unsubscribes on the server and removes the mails when the box is
 * checked; cancelled, it does nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class OperationConfirmDialogTest {

    private StubMailbox mailbox;
    private MailStore.Message mail;
    private BaseMailActivity activity;
    private Target target;
    private OperationConfirmDialog dialog;

    @Before
    public void setUp() throws Exception {
        mailbox = new StubMailbox(RuntimeEnvironment.getApplication());
        // The delay is stored as 0 before the dialog and its operation are built, so they read 0.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("prefs_key_undo_delay", 0L).commit();
        mail = mailbox.account.addMessage(0, null, "news@shop.example", "Sale", "text");
        // The mail must be in the app's database first: the operation is built on its id, and the
        // confirmed test waits for the stored copy to disappear.
        mailbox.loadFolder(0);
        activity = Robolectric.buildActivity(Host.class).setup().get();
        target = new Target();
        // commitNow() attaches the fragment at once, so it can serve as the dialog's target on the
        // next lines.
        activity.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();

        EditorFactory factory = new EditorFactory.MailsEditorFactory(mail.id, new EditOperationContextImpl(false));
        dialog = UnsubscribeDialogFactory.create(new EditOperationFactory(factory).unsubscribe(), false, true);
        // The confirmed test expects this same RequestCode back in Target.onRequestResult.
        dialog.setTargetFragment(target, RequestCode.UNSUBSCRIBE_MAIL.id());
        dialog.show(activity.getSupportFragmentManager(), "UnsubscribeCompleteDialog");
        // The count text appears only once the dialog's content is filled; until the dialog
        // exists, texts() returns an empty list.
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts().contains("1 mail");
            }
        });
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void confirmedUnsubscribesAndRemovesMails() throws Exception {
        // On failure the message lists every text found. The "[x]" prefix shows that the delete
        // box starts checked.
        assertTrue(texts().toString(), texts().contains("Unsubscribe from these senders?")
                && texts().contains("news@shop.example") && texts().contains("[x]Also delete these mails"));
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits in two steps: first for the result sent to the target, then for the server request
        // and the removal from the app's store, which may come later.
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return target.code != null;
            }
        });
        assertEquals(RequestCode.UNSUBSCRIBE_MAIL, target.code);
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return requested("cgi-bin/unsubscribe") && mailbox.stored(mail) == null;
            }
        });
    }

    @Test
    public void cancelledDoesNothing() throws Exception {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The looper is run, background work gets one second, and the looper runs again so any
        // posted result is delivered. The checks therefore catch only effects that appear within
        // that second.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(target.code);
        assertFalse(requested("cgi-bin/unsubscribe"));
        // The mail is still on the server, not only absent from the request log.
        assertTrue(mailbox.account.message(mail.id) != null);
    }

    /**
     * Scans every request the stub server has logged and matches the path exactly.
     */
    private boolean requested(String path) {
        for (StubMailServer.Request request : mailbox.server.getRequests()) {
            if (request.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The texts of the dialog's views; a checked box shows as "[x]" before its text.
     */
    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        if (dialog.getDialog() == null) {
            return texts;
        }
        collect(dialog.getDialog().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            // CheckBox is a TextView, so its label is collected here too, prefixed with "[x]" only
            // while it is checked.
            texts.add((view instanceof CheckBox && ((CheckBox) view).isChecked() ? "[x]" : "") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * The empty subclass gives the test a plain BaseMailActivity to host the dialog and the
     * target.
     */
    public static class Host extends BaseMailActivity {
    }

    public static class Target extends BaseMailFragment {
        /**
         * Stays null until onRequestResult runs; the cancelled test relies on that.
         */
        RequestCode code;

        @Override
        public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
            code = requestCode;
        }
    }
}
