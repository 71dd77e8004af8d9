package ru.pelraro.ctrl.dialogs;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import mailserver.MailStore;
import mailserver.StubMailServer;
import ru.pelraro.MailCommandFactoryLocator;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.fragments.mailbox.MailsUndoStringProvider;
import ru.pelraro.fragments.mailbox.SnackbarHost;
import ru.pelraro.fragments.mailbox.SnackbarParams;
import ru.pelraro.fragments.mailbox.UndoHandlerFragment;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.server.DefaultHostProvider;
import ru.pelraro.mailbox.content.EditOperationContextImpl;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.RequestCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The undoable edit dialogs as the list's edit mode opens them: the dialog edits, reports to the list, and the list
 * shows the undo bar; undo restores the mail, dismissing the bar sends the edit at once.
 */
@RunWith(RobolectricTestRunner.class)
public class UndoableDialogsTest {

    private static final String LOGIN = "user@example.org";

    private StubMailServer server;
    private Context context;
    private MailStore.Message first;
    private HostActivity activity;
    private ListFragment list;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new StubMailServer().start();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(DefaultHostProvider.PREF_SERVER_URL, server.getUrl())
                .putLong("prefs_key_undo_delay", 0L).commit();
        MailStore.Account account = server.getStore().addAccount(LOGIN);
        account.addFolder(0, "Inbox");
        account.addFolder(950, "Spam");
        account.addFolder(500002, "Trash");
        first = account.addMessage(0, null, "bob@example.org", "First", "one");
        Authenticator.getAccountDataStore(context).addAccountExplicitly(new Account(LOGIN, "com.my.mail"), "secret", null);
        CommonDataManager dataManager = CommonDataManager.from(context);
        dataManager.setAccount(new MailboxProfile(LOGIN, "secret"));
        MailCommandFactoryLocator.from(context).create(new LoadMailsParams<>(dataManager.getMailboxContext(), 0L, 0, 60))
                .execute(ArbiterFactory.getInstance(context)).get(20, TimeUnit.SECONDS);
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        list = new ListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(list, "list").commitNow();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void undoOfMoveToTrashRestoresAndSendsNothing() throws Exception {
        open(MoveCompleteDialog.newInstance(500002L, factory(), new MailsUndoStringProvider(1), null), RequestCode.REMOVE_COMMON);
        awaitUndoBar();
        assertEquals("1 message moved to Trash", activity.shown.getMessage());
        assertEquals(500002L, folderOf(first));

        activity.shown.getActionListener().onClick(null);
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return folderOf(first) == 0L;
            }
        });
        Thread.sleep(3000);
        assertEquals(0L, first.folder);
        for (StubMailServer.Request request : server.getRequests()) {
            assertFalse(request.toString(), request.path.equals("cgi-bin/movemsg"));
        }
    }

    @Test
    public void dismissedUndoBarSendsSpamAtOnce() throws Exception {
        open(MarkSpamCompleteDialog.newInstance(factory(), new MailsUndoStringProvider(1), null), RequestCode.SPAM_COMMON);
        awaitUndoBar();
        assertEquals("1 message marked as spam", activity.shown.getMessage());
        assertEquals(950L, folderOf(first));
        assertEquals(RequestCode.SPAM_COMMON, list.code);

        activity.shown.getCallback().onDismissed();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return first.folder == 950L;
            }
        });
    }

    private EditorFactory factory() {
        return new EditorFactory.CommonEditorFactory(new EditOperationContextImpl(new long[]{0L}, false),
                Collections.singletonList(first.id), Collections.<String>emptyList(), Collections.<MetaThread>emptyList());
    }

    private void open(AccessDialogFragment dialog, RequestCode code) {
        dialog.setTargetFragment(list, code.id());
        dialog.show(activity.getSupportFragmentManager(), "edit");
    }

    private void awaitUndoBar() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.shown != null;
            }
        });
    }

    private long folderOf(MailStore.Message message) throws Exception {
        Dao<MailMessage, Integer> dao = MailContentProvider.getDao(context, MailMessage.class);
        return dao.queryForEq(MailMessage.COL_NAME_ID, message.id).get(0).getFolderId();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * A screen that shows snackbars, as the list's screen does.
     */
    public static class HostActivity extends BaseMailActivity implements SnackbarHost {
        SnackbarParams shown;

        @Override
        public boolean showSnackbar(SnackbarParams snackBar) {
            shown = snackBar;
            return true;
        }
    }

    /**
     * A list that takes the edit dialogs' results as the list of the edit mode does.
     */
    public static class ListFragment extends UndoHandlerFragment {
        RequestCode code;

        @Override
        public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
            code = requestCode;
            handleUndoIntent(data);
        }
    }
}
