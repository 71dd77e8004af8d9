package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.dao.Dao;
import com.my.mail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import mailserver.MailStore;
import ru.pelraro.MailCommandFactoryLocator;
import ru.pelraro.StubMailbox;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.header.HeaderInfoBuilder;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.ReadRegularActivity;
import ru.pelraro.ui.writemail.WriteActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message screen's menu: delete moves the shown mail to the trash at once, closes the reader with the undo id
 * for the list, and reaches the server after the undo delay (spam likewise, through its own dialog); the flag and
 * read toggles change the mail here and on the server; reply and forward in the menu open the write screen on the mail.
 */
@RunWith(RobolectricTestRunner.class)
public class MailViewMenuTest {

    private Context context;
    private StubMailbox mailbox;
    private MailStore.Message message;
    private ReadRegularActivity activity;
    private MailViewFragment fragment;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        mailbox = new StubMailbox(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("prefs_key_undo_delay", 0L).commit();
        message = mailbox.account.addMessage(0, null, "bob@example.org", "Lunch", "See you");
        message.body = "<p>See you at noon</p>";
        message.unread = false;
        CommonDataManager dataManager = CommonDataManager.from(context);
        MailCommandFactoryLocator.from(context).create(new LoadMailsParams<>(dataManager.getMailboxContext(), 0L, 0, 60))
                .execute(ArbiterFactory.getInstance(context)).get(20, TimeUnit.SECONDS);
        HeaderInfo header = HeaderInfoBuilder.createFromMessage(dataManager.getMessageFromCache(StubMailbox.LOGIN, message.id));
        activity = Robolectric.buildActivity(ReadRegularActivity.class,
                new Intent(context, ReadRegularActivity.class).putExtra("extra_mail_header_info", (Parcelable) header)).setup().get();
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                fragment = find(activity.getSupportFragmentManager());
                return fragment != null && fragment.getMessageContent() != null;
            }
        });
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void deleteMovesMailToTrashAndClosesReader() throws Exception {
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_mailview_action_delete));
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return activity.isFinishing() && message.folder == 500002L;
            }
        });
        assertEquals(500002L, folderOf(message));
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.hasExtra("extra_undo"));
    }

    @Test
    public void spamMovesMailToSpamAndClosesReader() throws Exception {
        mailbox.account.addFolder(950, "Spam");
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_mailview_action_spam));
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return activity.isFinishing() && message.folder == 950L;
            }
        });
        assertEquals(950L, folderOf(message));
    }

    @Test
    public void readAndFlagTogglesReachTheDatabaseAndTheServer() throws Exception {
        View screen = fragment.getView();
        screen.findViewById(R.id.mailbox_mailmessage_content_flagged).performClick();
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return message.flagged && stored(message).isFlagged();
            }
        });
        screen.findViewById(R.id.mailbox_mailmessage_content_readed).performClick();
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return message.unread && stored(message).isUnread();
            }
        });
    }

    @Test
    public void replyAndForwardFromTheMenuOpenTheWriteScreenOnTheMail() {
        Menu menu = toolbarMenu(activity.getWindow().getDecorView());
        assertTrue(menu.performIdentifierAction(R.id.toolbar_mailview_action_reply, 0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.action_reply), intent.getAction());
        assertFalse(intent.getBooleanExtra("reply_all", true));
        ResolveInfo writer = activity.getPackageManager().resolveActivity(intent, 0);
        assertEquals(WriteActivity.class.getName(), writer.activityInfo.name);
        WriteActivity write = Robolectric.buildActivity(WriteActivity.class, intent.setClass(context, WriteActivity.class))
                .setup().get();
        assertEquals("Lunch", write.getTitle().toString());

        assertTrue(menu.performIdentifierAction(R.id.toolbar_mailview_action_forward, 0));
        Intent forward = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.action_forward), forward.getAction());
        write = Robolectric.buildActivity(WriteActivity.class, forward.setClass(context, WriteActivity.class)).setup().get();
        assertEquals("Lunch", write.getTitle().toString());
    }

    /**
     * The menu of the reader's toolbar, as the message screen filled it.
     */
    private static Menu toolbarMenu(View view) {
        if (view instanceof Toolbar) {
            return ((Toolbar) view).getMenu();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Menu menu = toolbarMenu(((ViewGroup) view).getChildAt(i));
                if (menu != null) {
                    return menu;
                }
            }
        }
        return null;
    }

    private long folderOf(MailStore.Message message) throws Exception {
        return stored(message).getFolderId();
    }

    private MailMessage stored(MailStore.Message message) throws Exception {
        Dao<MailMessage, Integer> dao = MailContentProvider.getDao(context, MailMessage.class);
        return dao.queryForEq(MailMessage.COL_NAME_ID, message.id).get(0);
    }

    private static MailViewFragment find(FragmentManager manager) {
        List<Fragment> fragments = manager.getFragments();
        for (Fragment f : fragments) {
            if (f instanceof MailViewFragment && f.isResumed()) {
                return (MailViewFragment) f;
            }
            MailViewFragment child = f == null ? null : find(f.getChildFragmentManager());
            if (child != null) {
                return child;
            }
        }
        return null;
    }

}
