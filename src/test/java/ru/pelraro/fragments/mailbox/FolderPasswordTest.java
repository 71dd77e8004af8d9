/*
 * Shows that a mail in a password-protected folder opens locked, with its protected-folder notice,
 * and unlocks only with the right password. The setup gives server folder 7 a password and one
 * message, then loads that folder. Each test opens the reader through openProtectedMail, taps the
 * enter_password button and waits for the fragment tagged FolderPassword through
 * waitForPasswordDialog. It then answers the dialog or cancels it. Wrong or cancelled answers are
 * checked against the local CommonDataManager, which must keep the folder inaccessible. The right
 * answer is checked by what the reader's web view loads.
 */
package ru.pelraro.fragments.mailbox;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;

import com.my.mail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

import mailserver.MailStore;
import ru.pelraro.StubMailbox;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.AccessActivity;
import ru.pelraro.ui.ReadRegularActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A mail in a password-protected folder: the message screen shows the protected-folder notice and asks for the
 * folder's password, which the stub server checks.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderPasswordTest {

    private StubMailbox mailbox;
    private MailStore.Message message;
    /**
     * Local data manager, read to confirm that folder 7 stays locked after a wrong or cancelled
     * password.
     */
    private CommonDataManager dataManager;

    @Before
    public void setUp() throws Exception {
        mailbox = new StubMailbox(RuntimeEnvironment.getApplication());
        // The password set here is the one the stub server compares the dialog's text with;
        // "wrong" in the first test differs from it.
        mailbox.account.addFolder(7, "Private").password = "open sesame";
        message = mailbox.account.addMessage(7, null, "Boris <boris@example.org>", "Dinner", "At eight");
        // This body text is what the web view must contain once the folder opens, so the first
        // test searches for it.
        message.body = "<p>At eight, at the corner</p>";
        dataManager = CommonDataManager.from(RuntimeEnvironment.getApplication());
        mailbox.loadFolder(7);
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void protectedFolderAsksForItsPasswordAndOpensWithTheRightOne() throws Exception {
        final ReadRegularActivity activity = openProtectedMail();
        // Opening the reader shows only the notice; no password dialog exists until the
        // enter_password button is tapped.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FolderPassword"));

        activity.getCurrentMailViewFragment().getView().findViewById(R.id.enter_password).performClick();
        DialogFragment asked = waitForPasswordDialog(activity, null);

        // A wrong answer brings a fresh dialog instance, so the wait passes the first one as
        // previous to skip it.
        answer(asked, "wrong");
        DialogFragment askedAgain = waitForPasswordDialog(activity, asked);
        assertFalse(dataManager.isFolderAccessible(dataManager.getFolder(null, 7)));

        answer(askedAgain, "open sesame");
        // Loading is asynchronous, so one condition checks both outcomes: the last
        // loadDataWithBaseURL carries the body's text and the notice is no longer shown.
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                WebView webView = activity.getCurrentMailViewFragment().getWebView();
                ShadowWebView.LoadDataWithBaseURL body = shadowOf(webView).getLastLoadDataWithBaseURL();
                return body != null && body.data.contains("At eight, at the corner") && !noticeShown(activity);
            }
        });
    }

    @Test
    public void cancelledPasswordKeepsTheFolderLockedAndCanBeAskedAgain() throws Exception {
        final ReadRegularActivity activity = openProtectedMail();
        activity.getCurrentMailViewFragment().getView().findViewById(R.id.enter_password).performClick();
        DialogFragment asked = waitForPasswordDialog(activity, null);

        ((AlertDialog) asked.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancel must remove the tagged fragment. After that the reader stays open, the notice
        // stays shown and the folder stays locked locally.
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag("FolderPassword") == null;
            }
        });
        assertFalse(activity.isFinishing());
        assertTrue(noticeShown(activity));
        assertFalse(dataManager.isFolderAccessible(dataManager.getFolder(null, 7)));

        activity.getCurrentMailViewFragment().getView().findViewById(R.id.enter_password).performClick();
        // Tapping again must give a dialog instance other than the cancelled one.
        waitForPasswordDialog(activity, asked);
    }

    /**
     * Opens the reader on the test's message and returns only once the protected-folder notice is
     * shown, which is the state both tests start from.
     */
    private ReadRegularActivity openProtectedMail() throws Exception {
        final ReadRegularActivity activity = mailbox.openReader(message);
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return noticeShown(activity);
            }
        });
        return activity;
    }

    /**
     * View.isShown is false when any ancestor is hidden, so a hidden container also counts as no
     * notice.
     */
    private static boolean noticeShown(ReadRegularActivity activity) {
        return activity.getCurrentMailViewFragment().getView().findViewById(R.id.message_in_protected_folder).isShown();
    }

    /**
     * Returns the FolderPassword fragment once it differs from previous, where null accepts any,
     * and once its dialog exists. The one-slot array carries the fragment out of the anonymous
     * Callable, which can only capture final locals.
     */
    private static DialogFragment waitForPasswordDialog(final AccessActivity activity, final DialogFragment previous) throws Exception {
        final DialogFragment[] shown = new DialogFragment[1];
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shown[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FolderPassword");
                // getDialog stays null until the fragment has built its dialog, so this check
                // keeps answer from working on a null dialog.
                return shown[0] != null && shown[0] != previous && shown[0].getDialog() != null;
            }
        });
        return shown[0];
    }

    /**
     * Types the password into the dialog's android.R.id.edit field, then presses the positive
     * button that submits it.
     */
    private static void answer(DialogFragment asked, String password) {
        AlertDialog dialog = (AlertDialog) asked.getDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
