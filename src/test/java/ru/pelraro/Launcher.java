/*
 * Starts the real app against a local stub server holding a filled mailbox, waits for the
 * launcher's list to load, then dumps the screen as text and as a picture. The server URL and the
 * signed-in account are stored before the Activity is built, so its first load already goes to the
 * stub server as that account. The main looper is pumped by hand between short sleeps, because
 * background loads post their results to it and nothing else runs it in Robolectric. No assertion
 * is made: a list that never fills within the deadline is still printed and saved.
 */
package ru.pelraro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import mailserver.StubMailServer;

import ru.pelraro.ui.MailboxActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * README's start command, not a test: boots MailApplication from the manifest, starts the launcher Activity,
 * prints what its screen shows and saves it as target/screen.png. It first starts the stub mail server on loopback and
 * points the app's server setting ({@code mail_server_url}) at it. Run with {@code mvn -q test -Dtest=Launcher}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        StubMailServer server = new StubMailServer().start();
        // commit() writes synchronously, so the URL is already stored when the app's code reads it
        // later in this method.
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putString("mail_server_url", server.getUrl()).commit();
        System.out.println("Stub mail server: " + server.getUrl());
        // The server's store is filled before the app connects, so the first load sees all mails.
        makeMailbox(server.getStore());
        // The same login is registered with the account store and set on the app's data manager,
        // and both match the account made on the server.
        ru.pelraro.auth.Authenticator.getAccountDataStore(org.robolectric.RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new android.accounts.Account(ACCOUNT, "com.my.mail"), "secret", null);
        ru.pelraro.mailbox.content.impl.CommonDataManager.from(org.robolectric.RuntimeEnvironment.getApplication())
                .setAccount(new ru.pelraro.mailbox.content.MailboxProfile(ACCOUNT, "secret"));
        // setup() runs the Activity through create, start and resume, so its fragments exist once
        // it returns.
        MailboxActivity activity = Robolectric.buildActivity(MailboxActivity.class).setup().get();
        // The launcher must have added its fragment under the tag "mailbox" by the end of setup(),
        // or the loop below has nothing to read.
        ru.pelraro.fragments.mailbox.MailboxFragment fragment = (ru.pelraro.fragments.mailbox.MailboxFragment)
                activity.getSupportFragmentManager().findFragmentByTag("mailbox");
        // Waits at most 20 s and stops early once the adapter reports 24 rows, the inbox count
        // makeMailbox creates; on timeout it goes on with whatever has loaded.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && ((android.support.v7.widget.RecyclerView.Adapter<?>) fragment.getItemsProvider()).getItemCount() < 24; ) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more pass runs anything the last load posted after the loop's final check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Screen: " + activity.getClass().getName());
        print(root, "  ");
        // Math.max keeps both sizes at least 1, because createBitmap throws on a zero width or
        // height, which an unlaid-out view would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // Under the class's NATIVE graphics mode this draws real pixels, so the PNG shows the
        // screen rather than a blank image.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or FileOutputStream throws.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
        server.stop();
    }

    private static final String ACCOUNT = "anna@example.org";

    /**
     * The mailbox the launcher shows: an inbox of mails from several senders, some unread, flagged or with
     * attachments, and a few other folders.
     */
    private static void makeMailbox(mailserver.MailStore store) {
        mailserver.MailStore.Account account = store.addAccount(ACCOUNT);
        account.addFolder(0, "Inbox");
        account.addFolder(500000, "Sent");
        account.addFolder(500002, "Trash");
        account.addFolder(950, "Spam");
        String[][] mails = {
                {"Boris Petrov <boris@example.org>", "Tickets for Friday", "I got two seats in the third row, shall we go?"},
                {"Nadia <nadia@example.org>", "Photos from the trip", "Here are the best ones, the rest come tomorrow."},
                {"Bank Office <info@bank.example.org>", "Your monthly statement", "The statement for March is ready to download."},
                {"Ivan Sokolov <ivan@example.org>", "Re: Project plan", "Looks good to me, only the dates in part two need a check."},
                {"Travel Desk <trips@example.org>", "Booking confirmed", "Your hotel in Kazan is booked from 12 to 15 May."},
                {"Olga <olga@example.org>", "Dinner on Sunday?", "Mum asks if you can come at six."},
                {"Library <news@library.example.org>", "New books this week", "Twelve new titles in history and travel."},
                {"Pavel <pavel@example.org>", "Bike", "Can I borrow your bike on Saturday morning?"},
        };
        // The 24 inbox mails cycle three times through the 8 templates. i % 3 != 0 leaves 8 read
        // and 16 unread; i % 5 == 0 flags i = 0, 5, 10, 15, 20; i % 4 == 1 gives attachments to i
        // = 1, 5, 9, 13, 17, 21. For example, i = 5 is unread, flagged and has an attachment.
        for (int i = 0; i < 24; i++) {
            String[] mail = mails[i % mails.length];
            mailserver.MailStore.Message message = account.addMessage(0, null, mail[0], mail[1], mail[2]);
            message.unread = i % 3 != 0;
            message.flagged = i % 5 == 0;
            message.attach = i % 4 == 1;
        }
        // The one mail in the sent folder is marked read; the spam mail keeps the state addMessage
        // gives it.
        account.addMessage(500000, null, ACCOUNT, "Re: Tickets for Friday", "Yes, with pleasure!").unread = false;
        account.addMessage(950, null, "Prize <win@spam.example.org>", "You have won", "Click here to claim.");
    }

    /**
     * Walks the tree depth-first in child order and prints each non-empty text at the same indent,
     * so the output is a flat list. A view that is not VISIBLE is skipped together with everything
     * inside it.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
