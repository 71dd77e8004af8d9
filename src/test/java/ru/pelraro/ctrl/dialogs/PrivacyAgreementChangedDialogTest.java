/*
 * Checks the changed-privacy-agreement dialog end to end, with two accounts signed in and a
 * configuration that carries a license agreement date. The test opens the mailbox screen and looks
 * for the dialog under the tag "privacy_agreement". It then presses accept, first without and then
 * with the license box ticked. After a successful accept it checks the shared preferences of each
 * account, the newsletters choice on the stub server, the configuration gate, and that the dialog
 * does not come back.
 */
package ru.pelraro.ctrl.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.my.mail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import ru.pelraro.ConfigurationReadyGate;
import ru.pelraro.InstallConfiguration;
import ru.pelraro.MailApplication;
import ru.pelraro.StubMailbox;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.MailboxActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAgreementChangedDialogTest {

    /**
     * Shared by setUp, the helper and the test, so the configuration, the data manager and the
     * preferences all act on one application.
     */
    private MailApplication app;
    private StubMailbox mailbox;

    @Before
    public void setUp() throws Exception {
        app = (MailApplication) RuntimeEnvironment.getApplication();
        InstallConfiguration.settleStart(app);
        // Owns the stub server that the accounts and the newsletters choice live on, and tearDown
        // stops it after each test.
        mailbox = new StubMailbox(app, false);
        // Each login is registered both on the stub server's store and as a saved profile, so the
        // dialog has two accounts to mark.
        for (String login : new String[]{"ann@my.com", "bob@my.com"}) {
            mailbox.server.getStore().addAccount(login);
            CommonDataManager.from(app).setAccount(new MailboxProfile(login, "pw"));
        }
        // Installed last, after the accounts exist; the test expects this agreement date to make
        // the mailbox screen show the dialog.
        InstallConfiguration.install(app, "{\"licenseAgreementDate\": \"01.06.2020\"}");
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    /**
     * Returns null when no fragment has the tag, which is how the test's last step detects that
     * the dialog is no longer shown.
     */
    private PrivacyAgreementChangedDialog start() {
        MailboxActivity activity = Robolectric.buildActivity(MailboxActivity.class).setup().get();
        // Runs the main looper's pending tasks so that a dialog the activity shows through a
        // posted transaction is attached before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (PrivacyAgreementChangedDialog) activity.getSupportFragmentManager().findFragmentByTag("privacy_agreement");
    }

    @Test
    public void acceptingMarksTheAccountsSendsTheNewslettersChoiceAndOpensTheGate() throws Exception {
        PrivacyAgreementChangedDialog dialog = start();
        View view = dialog.getView();
        ConfigurationReadyGate gate = app.getLocator().locate(ConfigurationReadyGate.class);

        // The license box is still unticked here, so accepting must only reveal the
        // required-acceptance text, keep the dialog attached and leave the gate closed.
        view.findViewById(R.id.accept_btn).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.necessary_accept_agreement_text).getVisibility());
        assertTrue(dialog.isAdded());
        assertFalse(gate.isReady());

        ((CheckBox) view.findViewById(R.id.license_checkbox)).setChecked(true);
        // Taps the checkbox's label rather than the box; the final check that the server holds
        // TRUE for each login shows the label toggles the newsletters choice.
        view.findViewById(R.id.receive_newsletters_checkbox_text).performClick();
        view.findViewById(R.id.accept_btn).performClick();
        // Lets the dismissal and the work that accepting posts to the main looper run before the
        // outcome is asserted.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isAdded());
        assertTrue(gate.isReady());
        assertNotNull(CommonDataManager.from(app).getPrivacyPolicyAcceptanceDate());
        final SharedPreferences agreement = app.getSharedPreferences("agreement", Context.MODE_PRIVATE);
        for (String login : new String[]{"ann@my.com", "bob@my.com"}) {
            assertTrue(agreement.getBoolean("privacy_policy_accepted:" + login, false));
            final String newsletters = "accept_receive_newsletters:" + login;
            // Polled rather than read at once, since the test does not assume the newsletters flag
            // is written by the time the dialog has closed.
            StubMailbox.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return agreement.getBoolean(newsletters, false);
                }
            });
            assertEquals(Boolean.TRUE, mailbox.server.getNewsletters().getChoice(login));
        }

        // A fresh mailbox screen must not show the dialog again once the agreement is accepted.
        assertNull(start());
    }
}
