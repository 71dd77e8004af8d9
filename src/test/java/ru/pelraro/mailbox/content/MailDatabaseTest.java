/*
 * Seeds the provider's database with raw SQL, runs one database command and checks the rows
 * afterwards. ChangeFolderInPushCommand must move every new-mail push of one message id to another
 * folder and report how many rows changed. DeleteObsoleteThreads must remove only the refreshed
 * account's representations. Both commands run through ArbiterFactory's arbiter and are awaited
 * for up to ten seconds.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.database.ChangeFolderInPushCommand;
import ru.pelraro.mailbox.cmd.database.DeleteObsoleteThreads;
import ru.pelraro.mailbox.content.impl.BaseMailboxContext;
import ru.pelraro.util.push.MovePush;
import ru.pelraro.util.push.NewMailPush;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MailDatabaseTest {

    @Test
    public void movePushChangesTheFolderOfEveryPushOfTheMessage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Dao<NewMailPush, Integer> pushes = MailContentProvider.getDao(context, NewMailPush.class);
        // Two pushes for m1 and one for m2, all in folder 0, so moving m1 must change exactly two
        // rows and leave m2 alone.
        pushes.executeRaw("INSERT INTO new_mail_push (message_id, folder_id) VALUES ('m1', 0), ('m1', 0), ('m2', 0)");

        AsyncDbHandler.CommonResponse<NewMailPush, Integer> moved = new ChangeFolderInPushCommand(context,
                new MovePush("m1", 500002L)).execute(ArbiterFactory.getInstance(context)).get(10, TimeUnit.SECONDS);

        assertEquals(2, moved.getCount());
        for (NewMailPush push : pushes.queryForAll()) {
            // Expected folder per row: 500002 for m1, and still 0 for m2.
            assertEquals("m1".equals(push.getMessageId()) ? 500002L : 0L, push.getFolderId());
        }
    }

    @Test
    public void obsoleteThreadsGoOnlyForTheRefreshedAccount() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Dao<MailThreadRepresentation, Integer> representations = MailContentProvider.getDao(context, MailThreadRepresentation.class);
        // Both threads have the id t1 and differ only in account, so only the account subquery can
        // tell them apart.
        representations.executeRaw("INSERT INTO mail_thread (_id, id, account) VALUES (1, 't1', 'a@example.org'), (2, 't1', 'b@example.org')");
        // Both representations are in folder 0 with last_message_id '100', below the boundary
        // '200', so only the account decides which one goes.
        representations.executeRaw("INSERT INTO mail_thread_representation (mail_thread, folder_id, last_message_id)"
                + " VALUES (1, 0, '100'), (2, 0, '100')");
        LoadMailsParams<Long> refresh = new LoadMailsParams<>(new BaseMailboxContext(new MailboxProfile("a@example.org", "")), 0L, 0, 60);

        new DeleteObsoleteThreads(context, new DeleteObsoleteThreads.Params(refresh, "200"))
                .execute(ArbiterFactory.getInstance(context)).get(10, TimeUnit.SECONDS);

        List<MailThreadRepresentation> left = representations.queryForAll();
        assertEquals(1, left.size());
        assertEquals("b@example.org", left.get(0).getMailThread().getAccountName());
    }
}
