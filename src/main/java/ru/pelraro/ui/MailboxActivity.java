package ru.pelraro.ui;

import android.content.res.Resources;
import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.MailApplication;
import ru.pelraro.config.translations.LayoutInflaterInstaller;

/**
 * The app's main screen, its launcher.
 */
public class MailboxActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflaterInstaller.install(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailbox_activity);
    }

    /**
     * The application's resources, so that the server's strings reach this screen's views.
     */
    @Override
    public Resources getResources() {
        return getApplication() == null ? super.getResources() : ((MailApplication) getApplication()).getResources();
    }
}
