package ru.pelraro.ui;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.my.mail.R;

import ru.pelraro.fragments.mailbox.MailboxFragment;

/**
 * The app's main screen, its launcher: the mail list of the current folder, with the folders in a drawer.
 */
public class MailboxActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailbox_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new MailboxFragment()).commitNow();
        }
    }

    /**
     * Back closes the drawer, then leaves edit mode, then the screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        MailboxFragment fragment = (MailboxFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (fragment == null || !fragment.exitEditMode()) {
            super.onBackPressed();
        }
    }
}
