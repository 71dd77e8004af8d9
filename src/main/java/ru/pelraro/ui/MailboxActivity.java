package ru.pelraro.ui;

import android.os.Bundle;

import com.my.mail.R;

import java.util.Date;

import ru.pelraro.ConfigurationHolder;
import ru.pelraro.ctrl.dialogs.PrivacyAgreementChangedDialog;
import ru.pelraro.fragments.mailbox.MailboxFragment;
import ru.pelraro.fragments.mailbox.SnackbarHost;
import ru.pelraro.fragments.mailbox.SnackbarParams;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.event.RefreshFolderEvent;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * The app's main screen, its launcher: the mail list of the active account with the folders in its drawer, and
 * the snackbars (the undo bar) of its edits, which the list shows. An edit refused for a protected folder asks for
 * the folder's password.
 */
public class MailboxActivity extends AccessActivity implements SnackbarHost {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailbox_activity);
        if (savedInstanceState == null) {
            // Tagged "mailbox" so showSnackbar and back find it; recreation restores it.
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new MailboxFragment(), "mailbox").commit();
        }
        // Terms changed since the user last accepted them (or never accepted): ask before going on.
        Date agreementDate = ConfigurationHolder.from(this).getConfiguration().getLicenseAgreementDate();
        Date acceptanceDate = CommonDataManager.from(this).getPrivacyPolicyAcceptanceDate();
        // Only on first creation, so a rotation does not ask again; without a terms date nothing
        // is asked.
        if (savedInstanceState == null && agreementDate != null && (acceptanceDate == null || acceptanceDate.before(agreementDate))) {
            PrivacyAgreementChangedDialog.newInstance().show(getSupportFragmentManager(), "privacy_agreement");
        }
    }

    @Override
    public boolean showSnackbar(SnackbarParams snackBar) {
        return ((SnackbarHost) getSupportFragmentManager().findFragmentByTag("mailbox")).showSnackbar(snackBar);
    }

    @Override
    public void refreshFolder(MailBoxFolder folder) {
        // The refresh runs in the host fragment, so it lives through the screen's recreation.
        submitEvent(new RefreshFolderEvent(getEventOwner(), folder));
    }

    /**
     * Back leaves the list's edit mode first.
     */
    @Override
    public void onBackPressed() {
        MailboxFragment list = (MailboxFragment) getSupportFragmentManager().findFragmentByTag("mailbox");
        // exitEditMode returning true means edit mode was left and this back press is used up.
        if (list == null || !list.exitEditMode()) {
            super.onBackPressed();
        }
    }
}
