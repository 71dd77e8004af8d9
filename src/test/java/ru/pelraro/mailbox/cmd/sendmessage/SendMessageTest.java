/*
 * Sends mail through the transport's send command to a stub mail server and checks both sides. It
 * looks at the server folders of the user and of a second "friend" account, and at the local
 * MailMessage rows by folder. setUp adds Sent and Drafts folders to the stub user, creates the
 * friend with an Inbox, and takes the mailbox context from CommonDataManager. tearDown stops the
 * stub after every test. The tests cover new mail, replies, forwards, drafts that are saved and
 * then sent, and a refused message with no recipients.
 */
package ru.pelraro.mailbox.cmd.sendmessage;

import android.content.Context;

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
import ru.pelraro.StubMailbox;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.FolderMailsCommand;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.SendMessageParams;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SendMessageTest {

    private static final String FRIEND = "friend@example.org";
    /**
     * The same ids name the server folders and fill the local folder column, so one constant
     * queries both sides.
     */
    private static final long INBOX = 0, SENT = 500000, DRAFTS = 500001;

    private StubMailbox stub;
    private MailStore.Account user;
    private MailStore.Account friend;
    private Context context;
    private MailboxContext mailbox;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        stub = new StubMailbox(context);
        user = stub.account;
        user.addFolder(SENT, "Sent");
        user.addFolder(DRAFTS, "Drafts");
        friend = stub.server.getStore().addAccount(FRIEND);
        friend.addFolder(INBOX, "Inbox");
        mailbox = CommonDataManager.from(context).getMailboxContext();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void newMailLandsInSentAndInTheRecipientsInbox() throws Exception {
        // A recipient in "Name <address>" form is still delivered to the friend's inbox.
        Object result = send(message(SendMessageType.NEW_MAIL, SendMessageReason.NEW_MAIL).setTo("Friend <" + FRIEND + ">"));

        // The result's string form is the assertion message, so a failure shows the returned
        // status.
        assertTrue(String.valueOf(result), result instanceof CommandStatus.OK);
        assertEquals("Hello", user.messagesIn(SENT).get(0).subject);
        assertEquals("Hello", friend.messagesIn(INBOX).get(0).subject);
        assertEquals("Hello", stored(SENT).get(0).getSubject());
    }

    @Test
    public void replyJoinsTheThreadAndMarksTheAnsweredMessage() throws Exception {
        MailStore.Message original = user.addMessage(INBOX, null, FRIEND, "Question", "why?");
        // Loading the inbox first puts the original message into the local database, so its
        // replied flag can be checked afterwards.
        run(new FolderMailsCommand(context, new LoadMailsParams<>(mailbox, INBOX, 0, 60)));

        // setSendingModeMessageId points the reply at the original's server id.
        send(message(SendMessageType.REPLY, SendMessageReason.NEW_MAIL).setTo(FRIEND).setSendingModeMessageId(original.id));

        // The reply lands in the same thread as the message it answers.
        assertEquals(original.threadId(), user.messagesIn(SENT).get(0).threadId());
        assertEquals(1, friend.messagesIn(INBOX).size());
        assertEquals(1, stored(SENT).size());
        // The locally stored original, the only inbox row, must be flagged as replied.
        assertTrue(stored(INBOX).get(0).isReplied());
    }

    @Test
    public void forwardMarksTheForwardedMessage() throws Exception {
        MailStore.Message original = user.addMessage(INBOX, null, "bob@example.org", "Report", "numbers");
        run(new FolderMailsCommand(context, new LoadMailsParams<>(mailbox, INBOX, 0, 60)));

        send(message(SendMessageType.FORWARD, SendMessageReason.NEW_MAIL).setTo(FRIEND).setSendingModeMessageId(original.id));

        assertEquals("Hello", friend.messagesIn(INBOX).get(0).subject);
        assertEquals(1, stored(SENT).size());
        assertTrue(stored(INBOX).get(0).isForwarded());
    }

    @Test
    public void draftIsKeptInDraftsAndLeavesThemWhenSent() throws Exception {
        // With the DRAFT reason and no recipient, the message is saved to Drafts on the server and
        // locally instead of being sent.
        send(message(SendMessageType.NEW_MAIL, SendMessageReason.DRAFT));
        assertEquals(1, user.messagesIn(DRAFTS).size());
        List<MailMessage> drafts = stored(DRAFTS);
        assertEquals(1, drafts.size());

        // Sending by the draft's local id with a NEW_MAIL reason moves it out of Drafts and into
        // Sent on both sides.
        send(message(SendMessageType.DRAFT, SendMessageReason.NEW_MAIL).setTo(FRIEND)
                .setBundleMessageId(drafts.get(0).getId()));

        assertEquals(0, user.messagesIn(DRAFTS).size());
        assertEquals(1, user.messagesIn(SENT).size());
        assertEquals(0, stored(DRAFTS).size());
        assertEquals(1, stored(SENT).size());
    }

    @Test
    public void mailWithoutRecipientsIsRefused() throws Exception {
        // An empty To list must yield BAD_REQUEST and leave Sent empty on both sides.
        Object result = send(message(SendMessageType.NEW_MAIL, SendMessageReason.NEW_MAIL).setTo(""));

        assertTrue(String.valueOf(result), result instanceof CommandStatus.BAD_REQUEST);
        assertEquals(0, user.messagesIn(SENT).size());
        assertEquals(0, stored(SENT).size());
    }

    private SendMessageParams message(SendMessageType type, SendMessageReason reason) {
        // Every message is sent from the stub login, with subject "Hello" and a plain body.
        return new SendMessageParams(StubMailbox.LOGIN, type, reason).setFrom(StubMailbox.LOGIN).setSubject("Hello").setMessageBodyPlain("Hi there");
    }

    private Object send(SendMessageParams params) throws Exception {
        // Passes null as the last argument of createSendCommand.
        return run(mailbox.getTransport().createSendCommand(context, mailbox, params, null));
    }

    private List<MailMessage> stored(long folder) throws Exception {
        Dao<MailMessage, Integer> messages = MailContentProvider.getDao(context, MailMessage.class);
        return messages.queryForEq(MailMessage.COL_NAME_FOLDER, folder);
    }

    private Object run(Command<?, ?> command) throws Exception {
        // Waits up to twenty seconds for the command to finish.
        return command.execute(ArbiterFactory.getInstance(context)).get(20, TimeUnit.SECONDS);
    }
}
