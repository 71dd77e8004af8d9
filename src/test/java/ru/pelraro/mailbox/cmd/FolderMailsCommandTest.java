package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.preference.PreferenceManager;

import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

import mailserver.MailStore;
import mailserver.StubMailServer;
import ru.pelraro.MailCommandFactoryLocator;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.DefaultHostProvider;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FolderMailsCommandTest {

    private StubMailServer server;
    private MailStore.Account account;
    private Context context;
    private MailboxContext mailbox;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new StubMailServer().start();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(DefaultHostProvider.PREF_SERVER_URL, server.getUrl()).commit();
        account = server.getStore().addAccount("user@example.org");
        account.addFolder(0, "Inbox");
        account.addFolder(500002, "Trash");
        for (int i = 0; i < 5; i++) {
            account.addMessage(0, null, "bob@example.org", "Subject " + i, "text " + i);
        }
        account.addMessage(500002, null, "ann@example.org", "Old", "gone");
        CommonDataManager.from(context).setAccount(new MailboxProfile("user@example.org", "secret"));
        mailbox = CommonDataManager.from(context).getMailboxContext();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadsFolderPageIntoDatabase() throws Exception {
        Object result = run(MailCommandFactoryLocator.from(context).create(new LoadMailsParams<>(mailbox, 0L, 0, 3)));
        assertTrue(String.valueOf(result), result instanceof CommandStatus.OK);
        Dao<MailMessage, Integer> messages = MailContentProvider.getDao(context, MailMessage.class);
        List<MailMessage> inbox = messages.queryForEq("mFolder", 0L);
        assertEquals(3, inbox.size());
        Dao<MailBoxFolder, Integer> folders = MailContentProvider.getDao(context, MailBoxFolder.class);
        assertEquals(2, folders.queryForAll().size());
        assertEquals(1, messages.queryForEq("mFolder", 500002L).size());
    }

    private Object run(Command<?, ?> command) throws Exception {
        return command.execute(ArbiterFactory.getInstance(context)).get(20, TimeUnit.SECONDS);
    }
}
