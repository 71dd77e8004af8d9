package ru.pelraro.mailbox.content;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.database.ChangeFolderInPushCommand;
import ru.pelraro.util.push.MovePush;
import ru.pelraro.util.push.NewMailPush;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MailDatabaseTest {

    @Test
    public void movePushChangesTheFolderOfEveryPushOfTheMessage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Dao<NewMailPush, Integer> pushes = MailContentProvider.getDao(context, NewMailPush.class);
        // Two pushes belong to m1 and one to m2.
        pushes.executeRaw("INSERT INTO new_mail_push (message_id, folder_id) VALUES ('m1', 0), ('m1', 0), ('m2', 0)");

        AsyncDbHandler.CommonResponse<NewMailPush, Integer> moved = new ChangeFolderInPushCommand(context,
                new MovePush("m1", 500002L)).execute(ArbiterFactory.getInstance(context)).get(10, TimeUnit.SECONDS);

        // The count is the number of rows changed: both m1 pushes, while m2 stays in folder 0.
        assertEquals(2, moved.getCount());
        for (NewMailPush push : pushes.queryForAll()) {
            assertEquals("m1".equals(push.getMessageId()) ? 500002L : 0L, push.getFolderId());
        }
    }
}
