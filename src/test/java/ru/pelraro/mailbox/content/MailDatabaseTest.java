package ru.pelraro.mailbox.content;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.database.ChangeFolderInPushCommand;
import ru.pelraro.util.push.MovePush;
import ru.pelraro.util.push.NewMailPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MailDatabaseTest {

    @Test
    public void storesFolderAndMessagesAndReadsThemBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Dao<MailBoxFolder, Integer> folders = MailContentProvider.getDao(context, MailBoxFolder.class);
        Dao<MailMessage, Integer> messages = MailContentProvider.getDao(context, MailMessage.class);

        MailBoxFolder inbox = new MailBoxFolder();
        inbox.setId(0L);
        inbox.setAccountName("a@my.com");
        inbox.setName("Inbox");
        folders.create(inbox);
        messages.create(message("m1", "Ann <ann@my.com>", "Hello there", true));
        messages.create(message("m2", "Bob <bob@my.com>", "Lunch", false));

        MailBoxFolder stored = folders.queryForEq(MailBoxFolder.COL_NAME_ACCOUNT, "a@my.com").get(0);
        assertEquals(inbox, stored);
        assertTrue(MailBoxFolder.isIncoming(stored));
        assertEquals("Inbox", stored.getName(context));

        List<MailMessage> unread = messages.queryBuilder().where()
                .eq("mFolder", stored.getId()).and().eq("is_new", true).query();
        assertEquals(1, unread.size());
        assertEquals("m1", unread.get(0).getId());
        assertEquals("ann@my.com", unread.get(0).getParsedFrom().getEmail());
        assertEquals(1, messages.queryBuilder().where().like("theme_index", "%hello%").countOf());
    }

    @Test
    public void movePushChangesTheFolderOfEveryPushOfTheMessage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Dao<NewMailPush, Integer> pushes = MailContentProvider.getDao(context, NewMailPush.class);
        pushes.executeRaw("INSERT INTO new_mail_push (message_id, folder_id) VALUES ('m1', 0), ('m1', 0), ('m2', 0)");

        AsyncDbHandler.CommonResponse<NewMailPush, Integer> moved = new ChangeFolderInPushCommand(context,
                new MovePush("m1", 500002L)).execute(ArbiterFactory.getInstance(context)).get(10, TimeUnit.SECONDS);

        assertEquals(2, moved.getCount());
        for (NewMailPush push : pushes.queryForAll()) {
            assertEquals("m1".equals(push.getMessageId()) ? 500002L : 0L, push.getFolderId());
        }
    }

    private static MailMessage message(String id, String from, String subject, boolean unread) {
        MailMessage message = new MailMessage();
        message.setId(id);
        message.setAccountName("a@my.com");
        message.setFolderId(0);
        message.setFrom(from);
        message.setSubject(subject);
        message.setUnread(unread);
        message.setDate(new Date(1000L));
        return message;
    }
}
