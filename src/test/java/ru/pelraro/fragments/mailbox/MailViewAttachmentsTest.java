/*
 * Attaches one 2048-byte PDF link to a message in folder 0, opens the reader on it, and checks the
 * attachment count label once the attachments gallery holds one item.
 */
package ru.pelraro.fragments.mailbox;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.my.mail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import mailserver.AttachHandlers;
import mailserver.MailStore;
import ru.pelraro.StubMailbox;
import ru.pelraro.ui.ReadRegularActivity;

import static org.junit.Assert.assertEquals;

/**
 * The reader lists a message's attached files under its header.
 */
@RunWith(RobolectricTestRunner.class)
public class MailViewAttachmentsTest {

    private StubMailbox mailbox;

    @Before
    public void setUp() throws Exception {
        mailbox = new StubMailbox(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void theReaderListsTheMessagesFilesWithTheirCountAndSize() throws Exception {
        MailStore.Message message = mailbox.account.addMessage(0, null, "bob@example.org", "Menu", "Attached");
        // 2048 bytes divided by 1024 gives the "2.0 kB" the label is expected to show.
        message.attaches.add(new AttachHandlers.Link(null, "menu.pdf", 2048, "application/pdf", "http://localhost/menu.pdf"));
        mailbox.loadFolder(0);
        final ReadRegularActivity reader = mailbox.openReader(message);

        // The label is read only after the gallery's adapter holds the single attachment, so it is
        // not checked before the attachments have arrived.
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView list = (RecyclerView) reader.findViewById(R.id.attachments_gallery);
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
            }
        });
        assertEquals("1 attachment, 2.0 kB", ((TextView) reader.findViewById(R.id.mailbox_attach_count_label)).getText().toString());
    }
}
