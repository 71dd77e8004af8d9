package ru.pelraro.ui;

import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.fragments.mailbox.MetaThreadFolderFragment;
import ru.pelraro.fragments.mailbox.SnackbarHost;
import ru.pelraro.fragments.mailbox.SnackbarParams;
import ru.pelraro.fragments.mailbox.ThreadMessagesFragment;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.event.RefreshFolderEvent;

/**
 * A list opened from the mail list: a thread's mails (action VIEW_THREAD, {@link ThreadMessagesFragment}) or the
 * folder of a meta thread (action OPEN_META_THREAD_FOLDER, {@link MetaThreadFolderFragment}), and the snackbars (the
 * undo bar) of its edits, which the list shows.
 */
public class MailListActivity extends AccessActivity implements SnackbarHost {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Any other action opens the meta thread's folder list.
            boolean thread = getString(R.string.action_view_thread).equals(getIntent().getAction());
            // Tagged "list" so showSnackbar finds it; added only on first creation, since
            // recreation restores it.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                    thread ? new ThreadMessagesFragment() : new MetaThreadFolderFragment(), "list").commit();
        }
    }

    @Override
    public boolean showSnackbar(SnackbarParams snackBar) {
        return ((SnackbarHost) getSupportFragmentManager().findFragmentByTag("list")).showSnackbar(snackBar);
    }

    @Override
    public void refreshFolder(MailBoxFolder folder) {
        // The refresh runs in the host fragment, so it lives through the screen's recreation.
        submitEvent(new RefreshFolderEvent(getEventOwner(), folder));
    }
}
