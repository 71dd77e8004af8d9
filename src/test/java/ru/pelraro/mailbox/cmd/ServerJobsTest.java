/*
 * Runs the account's non-mail server commands against the stub server that StubMailbox starts, and
 * checks both sides. On the server side it checks the requests the server recorded and what it
 * stored; on the local side it checks the rows left in the database. Each test seeds server state
 * or database rows, runs one command through the shared arbiter with a 20 second wait, and reads
 * results back through the requests, states and image helpers. tearDown stops the stub after every
 * test.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mailserver.MailStore;
import mailserver.StubMailServer;
import ru.pelraro.StubMailbox;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.server.ChangeAvatarCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.AdvertisingUrl;
import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.ChangeAvatarError;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.PongUrl;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The account's server jobs besides mail, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    private StubMailbox stub;
    private StubMailServer server;
    private MailStore.Account account;
    private Context context;
    private MailboxContext mailbox;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Starts the stub server and its account; the server and account fields below belong to
        // this stub.
        stub = new StubMailbox(context);
        server = stub.server;
        account = stub.account;
        mailbox = CommonDataManager.from(context).getMailboxContext();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void pongUrlsAreSentAndOnlyTheAnsweredOnesRemoved() throws Exception {
        Dao<PongUrl, Integer> pongs = MailContentProvider.getDao(context, PongUrl.class);
        // One URL the server answers and one path it does not, so only the answered one should
        // leave the table.
        pongs.executeRaw("INSERT INTO pong_url (url) VALUES (?)", server.getUrl() + "/pong?id=1");
        pongs.executeRaw("INSERT INTO pong_url (url) VALUES (?)", server.getUrl() + "/nowhere");

        run(new SendPongUrlsCommand(context, mailbox));

        assertEquals("1", requests("pong").get(0).param("id"));
        // The unanswered URL was still requested once.
        assertEquals(1, requests("nowhere").size());
        List<PongUrl> left = pongs.queryForAll();
        assertEquals(1, left.size());
        // Only the row for the unanswered path is left.
        assertTrue(left.get(0).getUrl().endsWith("/nowhere"));
    }

    @Test
    public void cancelledTransfersAreCancelledOnTheServerAndMarked() throws Exception {
        // t1 exists on the server as active, so its cancellation there can be checked.
        server.getServices().transactions.put("t1", "active");
        CommonDataManager.from(context).setAccount(new MailboxProfile("other@example.org", "secret"));
        Dao<AttachMoney, Integer> money = MailContentProvider.getDao(context, AttachMoney.class);
        String insert = "INSERT INTO attach_money (account, transaction_id, state) VALUES (?, ?, 'TO_CANCEL')";
        // Four rows waiting to be cancelled: t1 and t2 for the stub login, t3 for an account with
        // no stored profile, and t4 for the second profile.
        money.executeRaw(insert, StubMailbox.LOGIN, "t1");
        money.executeRaw(insert, StubMailbox.LOGIN, "t2");
        money.executeRaw(insert, "gone@example.org", "t3");
        money.executeRaw(insert, "other@example.org", "t4");

        Object result = run(new CancelAttachMoneyCommand(context));

        assertEquals("cancelled", server.getServices().transactions.get("t1"));
        // t1, t2 and t3 end CANCELED, including t2, which the server never had, and t3, whose
        // account is not stored; t4 stays TO_CANCEL because the server refused it.
        assertEquals(Arrays.asList("t1:CANCELED", "t2:CANCELED", "t3:CANCELED", "t4:TO_CANCEL"), states(money));
        // A single refused transaction makes the whole command end in ERROR.
        assertTrue("the server refused other@", result instanceof CommandStatus.ERROR);
    }

    @Test
    public void avatarChangeUploadsTheImage() throws Exception {
        File image = image(64);
        final List<ChangeAvatarCommand.Progress> progress = new ArrayList<>();
        // The listener collects every progress update of the upload.
        ChangeAvatarFlowCommand flow = new ChangeAvatarFlowCommand(context, mailbox, image.getPath(),
                new ProgressListenerHolder<ChangeAvatarCommand.Progress>() {
                    @Override
                    public void updateProgress(ChangeAvatarCommand.Progress status) {
                        progress.add(status);
                    }
                });

        run(flow);

        // The server must hold exactly the bytes of the file.
        assertArrayEquals(readAll(image), server.getServices().avatars.get(StubMailbox.LOGIN));
        // The last update reports the whole file length as uploaded.
        assertEquals(image.length(), progress.get(progress.size() - 1).getUploaded());
        assertEquals(null, flow.getError());
    }

    @Test
    public void refusedAvatarKeepsTheServersReason() throws Exception {
        // An 8 pixel image, with no progress listener.
        ChangeAvatarFlowCommand flow = new ChangeAvatarFlowCommand(context, mailbox, image(8).getPath(), null);

        run(flow);

        // The server's reason comes back as the flow's error, and no avatar is stored.
        assertEquals(ChangeAvatarError.PHOTO_TOO_SMALL, flow.getError());
        assertEquals(null, server.getServices().avatars.get(StubMailbox.LOGIN));
    }

    @Test
    public void appStartIsReportedUnlessTurnedOff() throws Exception {
        assertTrue(run(new SendAppStartCommand(context, null)) instanceof CommandStatus.OK);
        // Counts the requests the first run made, to compare after the second run.
        int sent = requests("api/v1/stat/appstart").size();
        // With this preference set to true, the command is expected to report NOT_EXECUTED and
        // send no further request.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("send_app_start_stat", true).commit();
        assertTrue(run(new SendAppStartCommand(context, null)) instanceof CommandStatus.NOT_EXECUTED);
        assertEquals(sent, requests("api/v1/stat/appstart").size());
    }

    @Test
    public void countsTheMailOfTheSendersOfTheChosenMessages() throws Exception {
        // This sender is written with a display name, yet it is counted together with the plain
        // address of the next message.
        MailStore.Message first = account.addMessage(0, null, "Bob <bob@example.org>", "One", "1");
        account.addMessage(0, null, "bob@example.org", "Two", "2");
        account.addMessage(0, null, "ann@example.org", "Three", "3");
        account.addMessage(0, null, "eve@example.org", "Four", "4");
        // Loads the folder into the local database before counting; a limit of 60 covers every
        // message.
        run(new FolderMailsCommand(context, new LoadMailsParams<>(mailbox, 0L, 0, 60)));

        // Passes the chosen message and one extra address; the trailing flag is false.
        Object result = run(new CountAllMessagesCommandGroup(context, mailbox, Arrays.asList(first.id),
                Arrays.asList("ann@example.org"), false));

        CountAllMessagesCommandGroup.CountResult count = (CountAllMessagesCommandGroup.CountResult) ((CommandStatus<?>) result).getData();
        // Trace: the first message's sender has two messages and the extra address has one, giving
        // 3 messages across 2 addresses.
        assertEquals(3, count.getCount());
        assertEquals(2, count.getEmails().length);
    }

    @Test
    public void trackingUrlsAreSentAndForgotten() throws Exception {
        Dao<AdvertisingUrl, Integer> urls = MailContentProvider.getDao(context, AdvertisingUrl.class);
        // One tracking URL carrying banner=7.
        urls.executeRaw("INSERT INTO advertising_url (url) VALUES (?)", server.getUrl() + "/track?banner=7");

        run(new SyncAdvertisingUrlsCommand(context));

        assertEquals("7", requests("track").get(0).param("banner"));
        // The row is removed once the URL has been sent.
        assertEquals(0, urls.queryForAll().size());
    }

    @Test
    public void switchingTransportIsStoredAndToldToTheServer() throws Exception {
        // A copy of the current profile with IMAP as its transport.
        MailboxProfile imap = mailbox.getProfile().switchTransport(MailboxProfile.TransportType.IMAP);

        Object result = run(new SwitchTransportChainCommand(context, imap));

        assertTrue(result instanceof CommandStatus.OK);
        // The switch is stored for the login in the database and reported to the server as "IMAP".
        assertEquals(MailboxProfile.TransportType.IMAP, CommonDataManager.from(context).getAccountFromDB(StubMailbox.LOGIN).getTransportType());
        assertEquals("IMAP", server.getServices().transports.get(StubMailbox.LOGIN));
    }

    @Test
    public void searchSuggestionsComeFromTheServer() throws Exception {
        account.addMessage(0, null, "bob@example.org", "One", "1");
        account.addMessage(0, null, "ann@example.org", "Two", "2");

        // "bo" is expected to suggest only the one matching sender address.
        Object result = run(mailbox.getTransport().createGetSearchSuggestionsCmd(context, mailbox, "bo"));

        assertEquals(Arrays.asList("bob@example.org"), ((CommandStatus<?>) result).getData());
    }

    /**
     * Matches the path as the stub server records it, without the leading slash or the query, so
     * "pong" matches /pong?id=1.
     */
    private List<StubMailServer.Request> requests(String path) {
        List<StubMailServer.Request> found = new ArrayList<>();
        for (StubMailServer.Request request : server.getRequests()) {
            if (request.path.equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    private List<String> states(Dao<AttachMoney, Integer> money) throws Exception {
        List<String> states = new ArrayList<>();
        // Ordered by transaction id, so the list reads t1 to t4 whatever the insert order.
        for (String[] row : money.queryRaw("SELECT transaction_id, state FROM attach_money ORDER BY transaction_id")) {
            states.add(row[0] + ":" + row[1]);
        }
        return states;
    }

    private File image(int side) throws Exception {
        File file = new File(context.getCacheDir(), "avatar" + side + ".png");
        // try-with-resources closes the stream even if compress throws.
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static byte[] readAll(File file) throws Exception {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    private Object run(Command<?, ?> command) throws Exception {
        // Waits up to 20 seconds for the command's result.
        return command.execute(ArbiterFactory.getInstance(context)).get(20, TimeUnit.SECONDS);
    }
}
