package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.my.mail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import mailserver.AttachHandlers;
import mailserver.MailStore;
import ru.pelraro.MailCommandFactoryLocator;
import ru.pelraro.StubMailbox;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.content.header.HeaderInfoBuilder;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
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
        Context context = RuntimeEnvironment.getApplication();
        MailStore.Message message = mailbox.account.addMessage(0, null, "bob@example.org", "Menu", "Attached");
        message.attaches.add(new AttachHandlers.Link(null, "menu.pdf", 2048, "application/pdf", "http://localhost/menu.pdf"));
        CommonDataManager dataManager = CommonDataManager.from(context);
        MailCommandFactoryLocator.from(context).create(new LoadMailsParams<>(dataManager.getMailboxContext(), 0L, 0, 60))
                .execute(ArbiterFactory.getInstance(context)).get(20, TimeUnit.SECONDS);
        Intent intent = new Intent(context, ReadRegularActivity.class).setAction(context.getString(R.string.action_read_ordinal_message))
                .putExtra("extra_mail_header_info", (android.os.Parcelable)
                        HeaderInfoBuilder.createFromMessage(dataManager.getMessageFromCache(StubMailbox.LOGIN, message.id)));
        final ReadRegularActivity reader = Robolectric.buildActivity(ReadRegularActivity.class, intent).setup().get();

        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView list = (RecyclerView) reader.findViewById(R.id.attachments_gallery);
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
            }
        });
        assertEquals("1 attachment, 2.0 kB", ((TextView) reader.findViewById(R.id.mailbox_attach_count_label)).getText().toString());
    }
}
