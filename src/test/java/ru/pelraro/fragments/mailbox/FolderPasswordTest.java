package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;

import com.my.mail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import mailserver.MailStore;
import ru.pelraro.MailCommandFactoryLocator;
import ru.pelraro.StubMailbox;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.header.HeaderInfoBuilder;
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
    private HeaderInfo header;
    private CommonDataManager dataManager;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        mailbox = new StubMailbox(context);
        mailbox.account.addFolder(7, "Private").password = "open sesame";
        MailStore.Message message = mailbox.account.addMessage(7, null, "Boris <boris@example.org>", "Dinner", "At eight");
        message.body = "<p>At eight, at the corner</p>";
        dataManager = CommonDataManager.from(context);
        MailCommandFactoryLocator.from(context).create(new LoadMailsParams<>(dataManager.getMailboxContext(), 7L, 0, 60))
                .execute(ArbiterFactory.getInstance(context)).get(20, TimeUnit.SECONDS);
        header = HeaderInfoBuilder.createFromMessage(dataManager.getMessageFromCache(StubMailbox.LOGIN, message.id));
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void protectedFolderAsksForItsPasswordAndOpensWithTheRightOne() throws Exception {
        final ReadRegularActivity activity = openProtectedMail();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FolderPassword"));

        activity.getCurrentMailViewFragment().getView().findViewById(R.id.enter_password).performClick();
        DialogFragment asked = waitForPasswordDialog(activity, null);

        answer(asked, "wrong");
        DialogFragment askedAgain = waitForPasswordDialog(activity, asked);
        assertFalse(dataManager.isFolderAccessible(dataManager.getFolder(null, 7)));

        answer(askedAgain, "open sesame");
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
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag("FolderPassword") == null;
            }
        });
        assertFalse(activity.isFinishing());
        assertTrue(noticeShown(activity));
        assertFalse(dataManager.isFolderAccessible(dataManager.getFolder(null, 7)));

        activity.getCurrentMailViewFragment().getView().findViewById(R.id.enter_password).performClick();
        waitForPasswordDialog(activity, asked);
    }

    private ReadRegularActivity openProtectedMail() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadRegularActivity.class)
                .putExtra("extra_mail_header_info", (Parcelable) header);
        final ReadRegularActivity activity = Robolectric.buildActivity(ReadRegularActivity.class, intent).setup().get();
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getCurrentMailViewFragment() != null && activity.getCurrentMailViewFragment().getView() != null
                        && noticeShown(activity);
            }
        });
        return activity;
    }

    private static boolean noticeShown(ReadRegularActivity activity) {
        return activity.getCurrentMailViewFragment().getView().findViewById(R.id.message_in_protected_folder).isShown();
    }

    private static DialogFragment waitForPasswordDialog(final AccessActivity activity, final DialogFragment previous) throws Exception {
        final DialogFragment[] shown = new DialogFragment[1];
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shown[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FolderPassword");
                return shown[0] != null && shown[0] != previous && shown[0].getDialog() != null;
            }
        });
        return shown[0];
    }

    private static void answer(DialogFragment asked, String password) {
        AlertDialog dialog = (AlertDialog) asked.getDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
