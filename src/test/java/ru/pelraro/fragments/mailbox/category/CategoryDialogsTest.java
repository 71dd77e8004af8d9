/*
 * Drives the category dialogs of an opened mail and the search-category dialog through Robolectric
 * against a stub mailbox and its server. setUp installs a configuration, puts one message in
 * folder 0 and loads it, then attaches HostFragment to a HostActivity. The reader tests open a
 * mail, tap its plate to show the dialog tagged CHANGE_CATEGORY_DLG and pick a row by view-model
 * type. They then poll the local store and the pending sync queue before running the requested
 * sync and checking the stub server. The helpers idle the main looper between steps so that each
 * dialog exists before it is looked up by tag.
 */
package ru.pelraro.fragments.mailbox.category;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.my.mail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import mailserver.MailStore;
import ru.pelraro.InstallConfiguration;
import ru.pelraro.MailApplication;
import ru.pelraro.StubMailbox;
import ru.pelraro.fragments.mailbox.BaseMailFragment;
import ru.pelraro.fragments.mailbox.TransactionCategoryDialog;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.mailbox.content.PendingSyncAction;
import ru.pelraro.sync.HostSync;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.MailboxActivity;
import ru.pelraro.ui.ReadRegularActivity;
import ru.pelraro.ui.RequestCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The category dialogs of an open mail as its screen opens them, and the category's way to the stub server: the
 * change is made here at once, queued for the account's sync and sent when the sync runs; the plate of the message
 * screen shows the category chosen on it, also after the folder reloads from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryDialogsTest {

    private Context context;
    private StubMailbox mailbox;
    /**
     * The stub server's copy of the one mail added in setUp; its folder and category fields show
     * what the sync sent.
     */
    private MailStore.Message message;
    private BaseMailActivity activity;
    /**
     * Result target for the search dialog. It is committed with commitNow in setUp, so it is
     * already attached when a test calls setTarget.
     */
    private HostFragment host;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        InstallConfiguration.settleStart((MailApplication) context);
        // Folder 500011 is listed as a meta-thread folder. The search dialog offers exactly order
        // and finance, which is two rows, the count the search test asserts. Category change is
        // enabled with the plate view type, which the reader tests tap.
        InstallConfiguration.install((MailApplication) context, "{\"metaThreadsFolderIds\": [500011],"
                + " \"transactionCategoriesForSearch\": [\"order\", \"finance\"],"
                + " \"categoryChange\": {\"allowFilterCreation\": true, \"allowAssignCategory\": true, \"allowChangeExistingCategory\": true, \"viewTypes\": [\"plate\"]}}");
        mailbox = new StubMailbox(context);
        mailbox.account.addFolder(500011, "social");
        message = mailbox.account.addMessage(0, null, "shop@example.org", "Your order", "paid");
        mailbox.loadFolder(0);
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        host = new HostFragment();
        // commitNow attaches the fragment synchronously instead of posting the transaction to the
        // looper.
        activity.getSupportFragmentManager().beginTransaction().add(host, "mail").commitNow();
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void metaThreadCategoryMovesTheMailToItsFolderAndSyncs() throws Exception {
        // the launcher's inbox with threads on loads the meta thread of the category folder that holds mail
        mailbox.account.threads = true;
        // The mail in folder 500011 gives that folder content, and the wait below needs a stored
        // MetaThread row for it.
        mailbox.account.addMessage(500011, null, "net@example.org", "Friend request", "Add me");
        MailboxActivity launcher = Robolectric.buildActivity(MailboxActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) launcher.findViewById(R.id.recycler_view);
        // Opening the mail only after both the row and the meta thread exist lets the reader start
        // with the meta-thread category already known.
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return StubMailbox.rowOf(list, "Your order") != null
                        && !MailContentProvider.getDao(context, MetaThread.class).queryForEq(MetaThread.COL_NAME_FOLDER, 500011L).isEmpty();
            }
        });
        StubMailbox.click(StubMailbox.rowOf(list, "Your order"));
        Intent open = shadowOf(launcher).getNextStartedActivity();
        // The launcher only records the Intent it started. The reader is built from whatever
        // activity class that Intent resolves to, so the test follows the launcher's choice
        // instead of naming the screen.
        final BaseMailActivity reader = (BaseMailActivity) Robolectric.buildActivity(Class.forName(
                context.getPackageManager().resolveActivity(open, 0).activityInfo.name).asSubclass(Activity.class), open).setup().get();
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return reader.findViewById(R.id.category_name) != null;
            }
        });
        tap(reader.findViewById(R.id.category_name));
        // Runs the work posted by the tap, so the dialog fragment is shown and can be found by its
        // tag.
        idle();
        clickCategory((SelectCategoryDialog) reader.getSupportFragmentManager().findFragmentByTag("CHANGE_CATEGORY_DLG"),
                SelectCategoryPresenter.View.ViewModel.Type.METATHREAD);
        // The move is applied locally first: the stored mail is already in 500011 and exactly one
        // action is queued, all before any sync runs.
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                MailMessage stored = mailbox.stored(message);
                return stored != null && stored.getFolderId() == 500011L && pendingActions().size() == 1;
            }
        });

        // Runs the sync that the change requested for the stub account. Afterwards the server mail
        // is in 500011, the first filter of the login matches the sender, and the queue is empty.
        HostSync.runRequested(context, new Account(StubMailbox.LOGIN, "com.my.mail"), MailContentProvider.AUTHORITY);
        assertEquals(500011L, message.folder);
        assertEquals("[shop@example.org]", mailbox.server.getFilters().filters(StubMailbox.LOGIN).get(0).from.toString());
        assertTrue(pendingActions().isEmpty());
    }

    @Test
    public void categoryChosenOnTheMessageScreensPlateShowsOnIt() throws Exception {
        final ReadRegularActivity reader = mailbox.openReader(message);
        // Waits for the empty plate title and for the mail to be stored as read, so opening has
        // finished before the plate is tapped.
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return context.getString(R.string.add_mail_category).equals(plateTitle(reader)) && !mailbox.stored(message).isUnread();
            }
        });
        tap(reader.findViewById(R.id.category_name));
        idle();
        // clickCategory picks the first TRANSACTION row, which the waits below expect to be
        // travel. A TRANSACTION row opens the confirm dialog tagged confirm instead of applying
        // the category at once.
        clickCategory((SelectCategoryDialog) reader.getSupportFragmentManager().findFragmentByTag("CHANGE_CATEGORY_DLG"),
                SelectCategoryPresenter.View.ViewModel.Type.TRANSACTION);
        ConfirmSelectCategoryDialog confirm = (ConfirmSelectCategoryDialog) reader.getSupportFragmentManager().findFragmentByTag("confirm");
        // Only the confirm button applies the category; the plate title changes after it.
        confirm.getDialog().findViewById(R.id.btn_confirm).performClick();
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return context.getString(R.string.transaction_category_travel).equals(plateTitle(reader));
            }
        });

        // the sync sends it with its filter; the reopened folder loads the server's list (with a new mail) and the mail opened again keeps it
        HostSync.runRequested(context, new Account(StubMailbox.LOGIN, "com.my.mail"), MailContentProvider.AUTHORITY);
        assertEquals("travel", message.category);
        assertEquals("[shop@example.org]", mailbox.server.getFilters().filters(StubMailbox.LOGIN).get(0).from.toString());
        // This mail exists only on the server, so its row shows up in the list only when the
        // folder is reloaded from there.
        mailbox.account.addMessage(0, null, "news@example.org", "Fresh news", "new");
        MailboxActivity launcher = Robolectric.buildActivity(MailboxActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) launcher.findViewById(R.id.recycler_view);
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return StubMailbox.rowOf(list, "Fresh news") != null && StubMailbox.rowOf(list, "Your order") != null;
            }
        });
        StubMailbox.click(StubMailbox.rowOf(list, "Your order"));
        // The mail is opened again from the reloaded list, and its plate must still read travel.
        final ReadRegularActivity reopened = Robolectric.buildActivity(ReadRegularActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return context.getString(R.string.transaction_category_travel).equals(plateTitle(reopened));
            }
        });
    }

    /**
     * A tap reaches the innermost view under it that takes clicks.
     */
    private static void tap(View view) {
        // Walks up the parents until one has a click listener. The given view must have such an
        // ancestor, because the loop has no other stop.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static String plateTitle(ReadRegularActivity reader) {
        TextView title = (TextView) reader.findViewById(R.id.category_name);
        // Returns null while the plate is not in the layout yet, so the waits can poll before it
        // appears.
        return title == null ? null : title.getText().toString();
    }

    @Test
    public void searchCategoryIsPickedFromTheConfiguredOnes() {
        // ORDER is passed as the current choice. The list holds the two configured categories,
        // order then finance, so position 1 is FINANCE.
        TransactionCategoryDialog dialog = TransactionCategoryDialog.newInstance(MailItemTransactionCategory.ORDER);
        dialog.setTarget(host, RequestCode.PROGRESS);
        dialog.show(activity.getSupportFragmentManager(), "search_category");
        idle();
        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        idle();
        // The dialog answers its target through onRequestResult, and HostFragment keeps what
        // arrived.
        assertEquals(Activity.RESULT_OK, host.resultCode);
        assertEquals(MailItemTransactionCategory.FINANCE, host.data.getSerializableExtra("selected_category"));
    }

    private void clickCategory(SelectCategoryDialog dialog, SelectCategoryPresenter.View.ViewModel.Type type) {
        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        // Scans the adapter and skips any item that is not a CategoryViewModel. It clicks the
        // first row of the wanted type and idles so the click's work runs.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CategoryViewModel && ((CategoryViewModel) item).getType() == type) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Fails the test when the dialog lists no row of that type.
        throw new AssertionError("no " + type + " row");
    }

    private List<PendingSyncAction> pendingActions() throws Exception {
        // Reads every queued sync action from the local database. The meta-thread test expects one
        // after the move and none after the sync.
        return MailContentProvider.<PendingSyncAction, Integer>getDao(context, PendingSyncAction.class).queryForAll();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Declares nothing; it gives the search test a BaseMailActivity whose fragment manager hosts
     * the dialog.
     */
    public static class HostActivity extends BaseMailActivity {
    }

    /**
     * Takes the dialogs' results as the mail screen does.
     */
    public static class HostFragment extends BaseMailFragment {
        int resultCode;
        Intent data;

        @Override
        public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
        }
    }
}
