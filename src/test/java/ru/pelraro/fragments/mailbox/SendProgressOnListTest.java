/*
 * Robolectric tests that start the mail service with a reply intent carrying a voice reply result,
 * as from the new-mail notification, and watch the open mailbox list for the send's status text. A
 * stub mailbox with an added "Sent" folder (500000) is built before each test and stopped after
 * it. openList adds the mail being answered and waits until the list shows it, and replyByVoice
 * then addresses the reply to that mail. One test holds the server store's lock to catch the
 * in-progress text before success; the other stops the server to get the failure text.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import mailserver.MailStore;
import ru.pelraro.StubMailbox;
import ru.pelraro.mailapp.service.MailServiceImpl;
import ru.pelraro.ui.MailboxActivity;

import static org.junit.Assert.assertEquals;

/**
 * A send the app starts (the new-mail notification's voice reply) shows its progress on the open mail list.
 */
@RunWith(RobolectricTestRunner.class)
public class SendProgressOnListTest {

    private StubMailbox mailbox;
    /**
     * Set by openList and read by replyByVoice, so openList must run first.
     */
    private MailStore.Message lunch;

    @Before
    public void setUp() throws Exception {
        mailbox = new StubMailbox(RuntimeEnvironment.getApplication());
        mailbox.account.addFolder(500000, "Sent");
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void aVoiceReplyShowsSendingAndThenSentOnTheList() throws Exception {
        View screen = openList();
        // The server answers no request while its store is held, so the reply stays on its way.
        synchronized (mailbox.server.getStore()) {
            replyByVoice();
            StubMailbox.waitFor(shows(screen, "Sending…"));
        }
        StubMailbox.waitFor(shows(screen, "Message sent"));
        // The sent reply is the first message in folder 500000, with "Re: " before the original
        // subject.
        assertEquals("Re: Lunch", mailbox.account.messagesIn(500000).get(0).subject);
    }

    @Test
    public void aReplyTheServerDoesNotTakeShowsTheError() throws Exception {
        View screen = openList();
        mailbox.server.stop();
        replyByVoice();
        StubMailbox.waitFor(shows(screen, "Message not sent"));
    }

    private View openList() throws Exception {
        lunch = mailbox.account.addMessage(0, null, "Boris <boris@example.org>", "Lunch", "At noon?");
        View screen = Robolectric.buildActivity(MailboxActivity.class).setup().get().getWindow().getDecorView();
        StubMailbox.waitFor(shows(screen, "Lunch"));
        return screen;
    }

    private void replyByVoice() {
        Intent reply = new Intent(RuntimeEnvironment.getApplication(), MailServiceImpl.class)
                .setAction("ru.pelraro.mailapp.service.REPLY_MAIL")
                .putExtra("account", StubMailbox.LOGIN).putExtra("mails", new String[]{lunch.id});
        Bundle voice = new Bundle();
        voice.putCharSequence("extra_voice_reply", "Yes");
        // Stores the voice text as a RemoteInput result under "extra_voice_reply" in the reply
        // intent.
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("extra_voice_reply").build()}, reply, voice);
        // Creates the service and delivers the intent as a started command, with flags 0 and start
        // id 1.
        Robolectric.buildService(MailServiceImpl.class, reply).create().startCommand(0, 1);
    }

    private static Callable<Boolean> shows(final View screen, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Polled by waitFor, so it only reports whether the text is on screen at that
                // moment.
                return StubMailbox.hasText(screen, text);
            }
        };
    }
}
