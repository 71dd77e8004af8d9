/*
 * Loads one message's content twice through the data manager and checks where each answer comes
 * from. Set-up adds a message with an HTML body and a link attachment, loads its folder so the
 * header is stored, and builds the header the data manager takes. Each load clears the result
 * fields, asks for formatted HTML, and polls until either success or error is reported.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;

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
import ru.pelraro.mailbox.cmd.database.SelectMailContent;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.header.HeaderInfoBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A message's content (with its attached files): from the stub server into the database on the first load, from the database after.
 */
@RunWith(RobolectricTestRunner.class)
public class MailMessageLoadTest {

    private Context context;
    private StubMailbox mailbox;
    private CommonDataManager dataManager;
    private MailStore.Message message;
    private HeaderInfo header;
    private MailMessageContent loaded;
    private Boolean retryPossible;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        mailbox = new StubMailbox(context);
        message = mailbox.account.addMessage(0, null, "bob@example.org", "Lunch", "See you");
        message.body = "<p>See you at noon</p>";
        // A link attachment of 2048 bytes, which must later be the only attachment listed.
        message.attaches.add(new AttachHandlers.Link(null, "menu.pdf", 2048, "application/pdf", "http://localhost/menu.pdf"));
        dataManager = CommonDataManager.from(context);
        mailbox.loadFolder(0);
        // The header is built from the stored copy, which exists only after the folder load above.
        header = HeaderInfoBuilder.createFromMessage(mailbox.stored(message));
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void contentComesFromServerOnceThenFromDatabase() throws Exception {
        load();
        assertEquals("Lunch", loaded.getSubject());
        assertEquals("bob@example.org", loaded.getFrom());
        assertTrue(loaded.getFormattedBodyHtml().contains("<p>See you at noon</p>"));

        // Changing the body on the server shows where the second load comes from: it must still
        // carry the old text.
        message.body = "<p>changed</p>";
        load();
        assertTrue("the stored content is used", loaded.getFormattedBodyHtml().contains("See you at noon"));
        assertEquals(1, loaded.getAttachCount());
        assertEquals("menu.pdf", loaded.getAttachList(Attach.Disposition.ATTACHMENT).get(0).getFullName());
    }

    private void load() throws Exception {
        // Both fields are reset so the poll below waits for this load and not an earlier result.
        loaded = null;
        retryPossible = null;
        // The callback hands over a call, which the test answers with a listener that stores
        // whichever outcome arrives.
        dataManager.getMailMessage(null, header, RequestInitiator.MANUAL, new DataManager.Callback<DataManager.OnGetMessageCompleteListener>() {
            @Override
            public void handle(DataManager.Call<DataManager.OnGetMessageCompleteListener> call) {
                call.call(new DataManager.OnGetMessageCompleteListener() {
                    @Override
                    public void onSuccess(MailMessageContent content, BannersContent top, BannersContent bottom) {
                        loaded = content;
                    }

                    @Override
                    public void onError(boolean retry) {
                        // An error also ends the wait, and the test then fails on the null
                        // content.
                        retryPossible = retry;
                    }
                });
            }
        }, SelectMailContent.ContentType.FORMATTED_HTML);
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loaded != null || retryPossible != null;
            }
        });
    }
}
