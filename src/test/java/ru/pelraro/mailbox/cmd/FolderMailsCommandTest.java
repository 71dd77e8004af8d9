/*
 * Loads folder pages, moves a message, loads a thread and searches, all against the stub mail
 * server, then checks the local database. setUp fills the stub account with twelve messages in
 * folder 0, kept in inbox in the order added, and one in folder 500002. storedIds reads a folder's
 * rows back in descending id order, and ids maps inbox indexes to ids, so expected lists are
 * written newest first. Every command runs through the shared arbiter, and tearDown stops the
 * stub.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mailserver.MailStore;
import ru.pelraro.MailCommandFactoryLocator;
import ru.pelraro.StubMailbox;
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.cmd.database.SearchLocalCommand;
import ru.pelraro.mailbox.cmd.server.SearchMailsRequestCommand;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.MailCommandStatus;
import ru.pelraro.mailbox.cmd.server.MoveMessage;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FolderMailsCommandTest {

    private StubMailbox stub;
    private MailStore.Account account;
    private Context context;
    private MailboxContext mailbox;
    private final List<MailStore.Message> inbox = new ArrayList<>();
    private Dao<MailMessage, Integer> messages;
    private Dao<MailBoxFolder, Integer> folders;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        stub = new StubMailbox(context);
        account = stub.account;
        for (int i = 0; i < 12; i++) {
            // The expected lists rely on ids growing with this order, so index 11 is the newest
            // message.
            inbox.add(account.addMessage(0, null, "bob@example.org", "Subject " + i, "text " + i));
        }
        // The only message in 500002, which gives the move test a target folder on the server.
        account.addMessage(500002, null, "ann@example.org", "Old", "gone");
        mailbox = CommonDataManager.from(context).getMailboxContext();
        messages = MailContentProvider.getDao(context, MailMessage.class);
        folders = MailContentProvider.getDao(context, MailBoxFolder.class);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void loadsFirstPageThenTheNextIntoDatabase() throws Exception {
        // The first page of 8 holds the eight newest messages, indexes 11 down to 4.
        assertTrue(run(load(0, 0, 8)) instanceof CommandStatus.OK);
        assertEquals(ids(11, 10, 9, 8, 7, 6, 5, 4), storedIds(0));
        // Two folder rows are stored after this single load.
        assertEquals(2, folders.queryForAll().size());
        // The count is the folder's full size on the server, 12, not the page size of 8.
        assertEquals(12, folderOf(0).getMessagesCount());

        // the next page starts 5 items before the offset, so it overlaps the stored ones
        assertTrue(run(load(0, 8, 8)) instanceof CommandStatus.OK);
        // Trace: offset 8 minus 5 is 3, so this page covers positions 3 to 10 from the newest,
        // which are indexes 8 down to 1. Added to the first page, that gives 11 down to 1, and
        // index 0 is still not loaded.
        assertEquals(ids(11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1), storedIds(0));
    }

    @Test
    public void movedMessageLeavesTheListAfterReload() throws Exception {
        // A limit of 20 covers all twelve messages.
        run(load(0, 0, 20));
        String moved = inbox.get(11).id;
        Object result = run(new MoveMessage(context, new MoveMessage.Params(mailbox, 500002, moved)));
        assertTrue(String.valueOf(result), result instanceof CommandStatus.OK);
        // The move is checked on the stub server first, and in the database after the reload.
        assertEquals(500002, account.message(moved).folder);

        run(load(0, 0, 20));
        // The newest message no longer appears in folder 0, and its row now carries folder 500002.
        assertEquals(ids(10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0), storedIds(0));
        assertEquals(500002, messages.queryForEq("id", moved).get(0).getFolderId());
    }

    @Test
    public void unknownFolderEndsInFolderNotExist() throws Exception {
        // Folder 777 is unknown to the server, so the load ends in this status.
        assertTrue(run(load(777, 0, 10)) instanceof MailCommandStatus.ERROR_FOLDER_NOT_EXIST);
    }

    @Test
    public void threadMessagesAreLoaded() throws Exception {
        // The reply goes into folder 500000 under the same thread as the oldest inbox message.
        MailStore.Message reply = account.addMessage(500000, inbox.get(0).threadId(), StubMailbox.LOGIN, "Re: Subject 0", "ok");
        // For a thread, the params take the thread id where a folder load takes a folder id.
        Object result = run(new ThreadMailsCommand(context, new LoadMailsParams<>(mailbox, inbox.get(0).threadId(), 0, 10)));
        assertTrue(String.valueOf(result), result instanceof CommandStatus.OK);
        List<MailMessage> thread = messages.queryForEq("thread_id", inbox.get(0).threadId());
        // Both the original in folder 0 and the reply are stored with that thread id.
        assertEquals(2, thread.size());
        assertEquals(500000, messages.queryForEq("id", reply.id).get(0).getFolderId());
    }

    @Test
    public void searchFindsMessagesByWordOnServerAndLocally() throws Exception {
        account.addMessage(0, null, "eve@example.org", "Quarterly report", "numbers inside");
        // The server search is expected to match the subject word regardless of case, so "REPORT"
        // finds "Quarterly report".
        Object found = run(mailbox.getTransport().createSearchCommand(context, mailbox, 0, 100, 0, -1, new MailboxSearch("REPORT")));
        List<MailMessage> hits = ((SearchMailsRequestCommand.Result) ((CommandStatus.OK<?>) found).getData()).getMessages();
        assertEquals(1, hits.size());
        assertEquals("Quarterly report", hits.get(0).getSubject());

        // Loads the folder so the messages are in the database before the local search.
        run(load(0, 0, 20));
        Object local = run(new SearchLocalCommand(context, new SearchLocalCommand.Params(StubMailbox.LOGIN, new MailboxSearch("quarterly"), 0, 10)));
        assertEquals("Quarterly report", ((AsyncDbHandler.CommonResponse<MailMessage, ?>) local).getItem().getSubject());
        // Part of a word, such as "quarter", is expected to find nothing, while the whole word
        // matched above.
        Object none = run(new SearchLocalCommand(context, new SearchLocalCommand.Params(StubMailbox.LOGIN, new MailboxSearch("quarter"), 0, 10)));
        assertEquals(0, ((AsyncDbHandler.CommonResponse<?, ?>) none).getCount());
    }

    private ServerLoadMailsCommand load(long folder, int offset, int limit) {
        // The factory from MailCommandFactoryLocator picks the load command for these params.
        return MailCommandFactoryLocator.from(context).create(new LoadMailsParams<>(mailbox, folder, offset, limit));
    }

    private List<String> ids(int... indexes) {
        List<String> result = new ArrayList<>();
        for (int index : indexes) {
            result.add(inbox.get(index).id);
        }
        return result;
    }

    private List<String> storedIds(long folder) throws Exception {
        List<String> result = new ArrayList<>();
        // Rows are filtered on the mFolder column and sorted by id, newest first.
        for (MailMessage message : messages.queryBuilder().orderBy("id", false).where().eq("mFolder", folder).query()) {
            result.add(message.getId());
        }
        return result;
    }

    private MailBoxFolder folderOf(long id) throws Exception {
        // Expects exactly one stored row for the id and fails with an exception when there is
        // none.
        return folders.queryForEq(MailBoxFolder.COL_NAME_ID, id).get(0);
    }

    private Object run(Command<?, ?> command) throws Exception {
        return command.execute(ArbiterFactory.getInstance(context)).get(20, TimeUnit.SECONDS);
    }
}
