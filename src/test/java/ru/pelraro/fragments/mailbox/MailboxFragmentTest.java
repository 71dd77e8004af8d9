/*
 * Builds MailboxActivity over the stub server and checks the launcher's mail list through its
 * adapter, drawer rows, toolbars and toasts. setUp puts 70 inbox mails, every even one unread, and
 * one Sent mail on the server, and sets the undo delay to zero. Most tests call start, wait for
 * the first 60-mail page with awaitCount, then drive the screen. Waits that depend on the list
 * draw it on each poll, through draw, so that its decorations see the current rows. Drawer rows
 * are compared as text, with two spaces between a folder's name and its unread count.
 */
package ru.pelraro.fragments.mailbox;

import android.accounts.Account;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.my.mail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import mailserver.MailStore;
import mailserver.StubMailServer;
import ru.pelraro.StubMailbox;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.ctrl.dialogs.DeleteFolderProgress;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.MailboxActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static ru.pelraro.StubMailbox.chooseInTheDrawer;
import static ru.pelraro.StubMailbox.click;
import static ru.pelraro.StubMailbox.drawerRows;
import static ru.pelraro.StubMailbox.hasText;
import static ru.pelraro.StubMailbox.rowOf;
import static ru.pelraro.StubMailbox.tapInOverflow;
import static ru.pelraro.StubMailbox.waitFor;

/**
 * The launcher's mail list on the stub server: the inbox's rows, the unread count, the next page (also of a filtered
 * list), another folder from the drawer until the server drops it, an empty one, the accounts in the drawer, the filter
 * spinner, edit mode with its fitting actions and its edits, and the retry footer of a folder that fails.
 */
@RunWith(RobolectricTestRunner.class)
public class MailboxFragmentTest {

    private StubMailbox mailbox;
    private MailboxActivity activity;

    @Before
    public void setUp() throws Exception {
        mailbox = new StubMailbox(RuntimeEnvironment.getApplication());
        // A zero undo delay lets edit-mode deletions reach the server without waiting.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("prefs_key_undo_delay", 0L).commit();
        mailbox.account.addFolder(500000, "Sent");
        // Worked count: i from 0 to 69 with even i unread gives 35 unread mails, the "Inbox  35"
        // row.
        for (int i = 0; i < 70; i++) {
            MailStore.Message message = mailbox.account.addMessage(0, null, "Boris <boris@example.org>",
                    "Subject " + i, "Snippet " + i);
            message.unread = i % 2 == 0;
        }
        // One mail in folder 500000 gives the "Sent  1" drawer row.
        mailbox.account.addMessage(500000, null, StubMailbox.LOGIN, "Sent reply", "Yes, with pleasure");
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void showsInboxMailsAndScrollingToTheEndLoadsTheNextPage() throws Exception {
        start();
        // The first page holds 60 mails. Subject 69, added last, is among them.
        awaitCount(60);
        View row = rowOf(list(), "Subject 69");
        assertTrue(hasText(row, "Boris") && hasText(row, "Snippet 69"));
        scrollToTheEnd();
        // Reaching the end loads the other 10 mails: 60 + 10 = 70.
        awaitCount(70);
    }

    @Test
    public void folderChosenInTheDrawerShowsItsMailsUntilTheServerDropsIt() throws Exception {
        start();
        awaitCount(60);
        chooseInTheDrawer(activity, "Sent  1");
        awaitCount(1);
        assertNotNull(rowOf(list(), "Sent reply"));
        assertEquals(500000, CommonDataManager.from(activity).getCurrentFolderId());
        // the server drops the open folder: a pull-down shows the inbox, and the folder leaves the drawer
        final int inboxRow = drawerRows(activity).indexOf("Inbox  35");
        mailbox.account.removeFolder(500000);
        // On the server, the folder's only mail moves to 500002, which later appears in the drawer
        // as "Trash  1".
        mailbox.account.messagesIn(500000).get(0).folder = 500002;
        // The pull-down makes the list reload from the server, so the dropped folder takes effect.
        StubMailbox.pullDown((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh));
        awaitCount(60);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !drawerRows(activity).contains("Sent  1") && drawerRows(activity).contains("Trash  1");
            }
        });
        assertEquals(inboxRow, drawerRows(activity).indexOf("Inbox  35"));
    }

    @Test
    public void stripCountsUnreadMailsAndFollowsAMarkAsRead() throws Exception {
        openReceipts();
        // Both Receipts mails start unread, giving "2 unread mails". Marking one read gives the
        // singular "1 unread mail".
        awaitStrip("2 unread mails");
        longClick(rowOf(list(), "Subject receipt"));
        tapInOverflow((Toolbar) activity.findViewById(R.id.edit_mode_toolbar), "Mark as read");
        awaitStrip("1 unread mail");
    }

    @Test
    public void filterSpinnerNarrowsTheListWhichPagesOnAfterAllLoadedMails() throws Exception {
        // Sixty more mails, half of them unread, bring the inbox to 130 mails and give the filter
        // a further page to load.
        for (int i = 0; i < 60; i++) {
            mailbox.account.addMessage(0, null, "Boris <boris@example.org>", "Subject more " + i, "Snippet")
                    .unread = i % 2 == 0;
        }
        start();
        awaitCount(60);
        ((Spinner) activity.findViewById(R.id.filter_spinner)).setSelection(1);
        // Filter position 1 leaves 30 of the 60 loaded mails, and the loop checks that every row
        // left is unread.
        awaitCount(30);
        for (int i = 0; i < adapter().getItemCount(); i++) {
            assertTrue(((MailItem<?>) adapter().getListItem(i)).isUnread());
        }
        scrollToTheEnd();
        // The next page starts 5 mails before the 60 loaded ones: 115 mails, 57 of them unread (from the 30 shown
        // ones it would be 85 mails, 42 unread).
        awaitCount(57);
    }

    @Test
    public void emptyFolderSaysSo() throws Exception {
        // Folder 500001 is given no mails, so choosing it must show the empty state.
        mailbox.account.addFolder(500001, "Drafts");
        start();
        awaitCount(60);
        chooseInTheDrawer(activity, "Drafts");
        final View empty = activity.findViewById(R.id.empty_state);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Drawing lays the view out, so the check can require a nonzero height and not
                // just a visible flag.
                draw();
                return adapter().getItemCount() == 0 && empty.getVisibility() == View.VISIBLE && empty.getHeight() > 0;
            }
        });
    }

    @Test
    public void editToolbarShowsTheCountAndTheActionsThatFitTheSelection() throws Exception {
        start();
        awaitCount(60);
        longClick(rowOf(list(), "Subject 69"));
        // Worked selection: Subject 69, with odd i, is read, so only Mark as unread is offered.
        // Adding Subject 68, which is unread, makes the selection mixed, so both mark actions
        // appear and the title reads 2.
        assertEquals("[Delete, Spam, Move, Mark as unread, Flag]", visibleActions().toString());
        longClick(rowOf(list(), "Subject 68"));
        assertEquals("[Delete, Spam, Move, Flag, Mark as read, Mark as unread]", visibleActions().toString());
        assertEquals("2", ((Toolbar) activity.findViewById(R.id.edit_mode_toolbar)).getTitle().toString());
    }

    @Test
    public void drawerListsEveryAccountAndFoldersAndSecondAccountShowsItsMails() throws Exception {
        // The second account gets a server mailbox with one mail, a device account, and becomes
        // the current profile before the screen starts.
        MailStore.Account ann = mailbox.server.getStore().addAccount("ann@example.org");
        ann.addFolder(0, "Inbox");
        ann.addMessage(0, null, "Carl <carl@example.org>", "Ann's mail", "Hello Ann");
        Authenticator.getAccountDataStore(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account("ann@example.org", "com.my.mail"), "secret", null);
        CommonDataManager.from(RuntimeEnvironment.getApplication()).setAccount(new MailboxProfile("ann@example.org", "secret"));
        start();
        awaitCount(60);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<String> rows = drawerRows(activity);
                // The expected 36 on the main account's row equals Inbox's 35 plus Sent's 1.
                return rows.contains("ann@example.org") && rows.contains(StubMailbox.LOGIN + "  36") && rows.contains("Inbox  35");
            }
        });
        chooseInTheDrawer(activity, "ann@example.org");
        awaitCount(1);
        assertNotNull(rowOf(list(), "Ann's mail"));
        assertEquals("ann@example.org", ((TextView) activity.findViewById(R.id.drawer_account)).getText().toString());
    }

    @Test
    public void deletedFolderLeavesTheDrawerAndAGoneOneIsReported() throws Exception {
        mailbox.account.addFolder(5, "Receipts");
        start();
        awaitCount(60);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return drawerRows(activity).contains("Receipts");
            }
        });
        // The folder object is read once from local data and reused, so the second deletion
        // targets a folder the server no longer has.
        MailBoxFolder folder = CommonDataManager.from(activity).getFolder(new AccessCallBackHolder(null, null), 5);
        deleteFolder(folder);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mailbox.account.folder(5) == null && !drawerRows(activity).contains("Receipts");
            }
        });
        // The first deletion's toast confirms success; repeating it must report the missing folder
        // instead.
        assertEquals("Folder deleted", ShadowToast.getTextOfLatestToast());
        deleteFolder(folder);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "The folder does not exist".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * The progress dialog targets the fragment tagged mailbox with the PROGRESS request code, so
     * its result returns to the mail list.
     */
    private void deleteFolder(MailBoxFolder folder) {
        DeleteFolderProgress dialog = DeleteFolderProgress.newInstance(folder);
        dialog.setTargetFragment(activity.getSupportFragmentManager().findFragmentByTag("mailbox"), RequestCode.PROGRESS.id());
        dialog.show(activity.getSupportFragmentManager(), "delete_folder");
    }

    @Test
    public void mailsDeletedInEditModeStayOutOfTheListWhileTheUndoBarShowsAndAfter() throws Exception {
        openReceipts();
        longClick(rowOf(list(), "Subject receipt"));
        longClick(rowOf(list(), "Subject refund"));
        click(activity.findViewById(R.id.toolbar_action_delete));
        // nor is a row left loading more: it would list them again while the server keeps them, until it moves them
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                draw();
                return list().getAdapter().getItemCount() == 0 && hasText(activity.getWindow().getDecorView(), "Undo");
            }
        });
        // The assertion inside the poll fails the test the moment a row reappears. That can happen
        // any time before the server holds both mails in 500002.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                draw();
                assertEquals(0, list().getAdapter().getItemCount());
                return mailbox.account.messagesIn(500002).size() == 2;
            }
        });
    }

    @Test
    public void folderThatFailsOnTheServerShowsTheRetryFooter() throws Exception {
        start();
        awaitCount(60);
        // Every later request to this path answers 500 with an empty JSON object, so the next
        // page's load fails.
        mailbox.server.handle("api/v1/messages/status/smart", new StubMailServer.Handler() {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request) {
                return new StubMailServer.Reply(500, "{}");
            }
        });
        scrollToTheEnd();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                draw();
                View retry = list().findViewById(R.id.repeat);
                return retry != null && retry.getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * The list of a folder with two unread mails, chosen in the drawer. Its rows are awaited with the list undrawn:
     * drawn empty, the list loads the folder once more, and an answer the server gave before an edit but that is
     * stored after it lists the mails as they were before the edit (a race of its own).
     */
    private void openReceipts() throws Exception {
        mailbox.account.addFolder(5, "Receipts");
        mailbox.account.addMessage(5, null, "Shop <shop@example.org>", "Subject receipt", "Paid");
        mailbox.account.addMessage(5, null, "Shop <shop@example.org>", "Subject refund", "Paid back");
        start();
        awaitCount(60);
        chooseInTheDrawer(activity, "Receipts  2");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter().getItemCount() == 2;
            }
        });
        // The rows come from the stored folder while the list's own load waits its turn: a load sent after it ends
        // after it, so that its answer, given before the test's edit, is not stored after the edit (the same race).
        mailbox.loadFolder(5);
    }

    /**
     * Returns the list's first MailsItemDecoration, or null when it has none.
     */
    private MailsItemDecoration decoration() {
        for (int i = 0; i < list().getItemDecorationCount(); i++) {
            if (list().getItemDecorationAt(i) instanceof MailsItemDecoration) {
                return (MailsItemDecoration) list().getItemDecorationAt(i);
            }
        }
        return null;
    }

    /**
     * Collects the titles of the visible edit-mode items in menu order; its toString is the
     * bracketed text the tests compare.
     */
    private List<String> visibleActions() {
        Menu menu = ((Toolbar) activity.findViewById(R.id.edit_mode_toolbar)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                titles.add(menu.getItem(i).getTitle().toString());
            }
        }
        return titles;
    }

    private void start() {
        activity = Robolectric.buildActivity(MailboxActivity.class).setup().get();
    }

    /**
     * Scrolls to the list's end and draws it, as the screen would, so that its endless decoration sees the end.
     */
    private void scrollToTheEnd() throws Exception {
        // The callable always returns true, so waitFor runs exactly one draw after the scroll.
        list().scrollToPosition(list().getAdapter().getItemCount() - 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                draw();
                return true;
            }
        });
    }

    private void draw() {
        // Math.max keeps each side at least 1, because Bitmap.createBitmap rejects a zero width or
        // height, and the list may not be laid out yet.
        list().draw(new Canvas(Bitmap.createBitmap(Math.max(list().getWidth(), 1), Math.max(list().getHeight(), 1),
                Bitmap.Config.ARGB_8888)));
    }

    /**
     * Searches depth-first and long-clicks the first long-clickable view, returning its result;
     * the children of that view are not searched.
     */
    private static boolean longClick(View view) {
        if (view.isLongClickable()) {
            return view.performLongClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (longClick(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    @SuppressWarnings("unchecked")
    private BaseMailMessagesAdapter<?, ?> adapter() {
        // The adapter is the items provider of the fragment tagged mailbox.
        MailboxFragment fragment = (MailboxFragment) activity.getSupportFragmentManager().findFragmentByTag("mailbox");
        return (BaseMailMessagesAdapter<?, ?>) fragment.getItemsProvider();
    }

    /**
     * Each poll draws the list before reading the count, so loads that are triggered by drawing
     * can happen between polls.
     */
    private void awaitCount(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                draw();
                return adapter().getItemCount() == count;
            }
        });
    }

    /**
     * Polls the status text of the list's MailsItemDecoration until it equals the expected strip
     * text.
     */
    private void awaitStrip(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(decoration().getStatusText(activity));
            }
        });
    }
}
