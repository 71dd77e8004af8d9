package ru.pelraro.ui;

import android.content.res.Resources;
import android.os.Bundle;

import com.my.mail.R;

import java.util.Date;

import ru.pelraro.ConfigurationHolder;
import ru.pelraro.MailApplication;
import ru.pelraro.config.translations.LayoutInflaterInstaller;
import ru.pelraro.ctrl.dialogs.PrivacyAgreementChangedDialog;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * The app's main screen, its launcher.
 */
public class MailboxActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflaterInstaller.install(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailbox_activity);
        // Terms changed since the user last accepted them (or never accepted): ask before going on.
        Date agreementDate = ConfigurationHolder.from(this).getConfiguration().getLicenseAgreementDate();
        Date acceptanceDate = CommonDataManager.from(this).getPrivacyPolicyAcceptanceDate();
        if (savedInstanceState == null && agreementDate != null && (acceptanceDate == null || acceptanceDate.before(agreementDate))) {
            PrivacyAgreementChangedDialog.newInstance().show(getSupportFragmentManager(), "privacy_agreement");
        }
    }

    /**
     * The application's resources, so that the server's strings reach this screen's views.
     */
    @Override
    public Resources getResources() {
        return getApplication() == null ? super.getResources() : ((MailApplication) getApplication()).getResources();
    }
}
