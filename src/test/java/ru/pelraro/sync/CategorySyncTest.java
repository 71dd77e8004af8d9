package ru.pelraro.sync;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Parcelable;
import android.os.Process;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import mailserver.MailStore;
import ru.pelraro.InstallConfiguration;
import ru.pelraro.MailApplication;
import ru.pelraro.MailCommandFactoryLocator;
import ru.pelraro.StubMailbox;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.fragments.mailbox.category.CategoryViewModel;
import ru.pelraro.fragments.mailbox.category.SelectCategoryPresenter;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.content.ChangeMailCategorySyncInfo;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.PendingSyncAction;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.header.HeaderInfoBuilder;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.ReadRegularActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A category set on the message screen is stored here and queued; the account's sync, which the app asks Android
 * for, sends it to the stub server. The test plays Android's part: it finds the sync adapter the manifest declares
 * for the requested account and authority and starts the sync through its binder.
 */
@RunWith(RobolectricTestRunner.class)
public class CategorySyncTest {

    private static final Account ACCOUNT = new Account(StubMailbox.LOGIN, "com.my.mail");

    private Context context;
    private StubMailbox mailbox;
    private MailStore.Message message;
    private MailViewFragment fragment;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        InstallConfiguration.settleStart((MailApplication) context);
        InstallConfiguration.install((MailApplication) context, "{\"categoryChange\": {\"allowFilterCreation\": true,"
                + " \"allowAssignCategory\": true}}");
        mailbox = new StubMailbox(context);
        message = mailbox.account.addMessage(0, null, "shop@example.org", "Your order", "paid");
        CommonDataManager dataManager = CommonDataManager.from(context);
        MailCommandFactoryLocator.from(context).create(new LoadMailsParams<>(dataManager.getMailboxContext(), 0L, 0, 60))
                .execute(ArbiterFactory.getInstance(context)).get(20, TimeUnit.SECONDS);
        HeaderInfo header = HeaderInfoBuilder.createFromMessage(dataManager.getMessageFromCache(StubMailbox.LOGIN, message.id));
        final ReadRegularActivity activity = Robolectric.buildActivity(ReadRegularActivity.class,
                new Intent(context, ReadRegularActivity.class).putExtra("extra_mail_header_info", (Parcelable) header)).setup().get();
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                fragment = activity.getCurrentMailViewFragment();
                return fragment != null && fragment.getMessageContent() != null;
            }
        });
    }

    @After
    public void tearDown() {
        mailbox.server.stop();
    }

    @Test
    public void categoryReachesTheServerWhenTheSyncRuns() throws Exception {
        ((AlertDialog) chooseTransactionCategory().getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runRequestedSync();
        assertEquals("travel", message.category);
        assertTrue(mailbox.server.getFilters().filters(StubMailbox.LOGIN).isEmpty());
        assertTrue(pending(PendingSyncAction.class).isEmpty());
        assertTrue(pending(ChangeMailCategorySyncInfo.class).isEmpty());
    }

    @Test
    public void applyToAllSendsTheCategoryWithAFilter() throws Exception {
        chooseTransactionCategory().getDialog().findViewById(R.id.btn_confirm).performClick();
        runRequestedSync();
        assertEquals("travel", message.category);
        assertEquals("[shop@example.org]", mailbox.server.getFilters().filters(StubMailbox.LOGIN).get(0).from.toString());
        assertTrue(pending(PendingSyncAction.class).isEmpty());
    }

    @Test
    public void changeStaysQueuedWhileTheServerCannotBeReached() throws Exception {
        ((AlertDialog) chooseTransactionCategory().getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        mailbox.server.stop();
        runRequestedSync();
        assertNull(message.category);
        assertEquals(1, pending(PendingSyncAction.class).size());
        assertEquals(1, pending(ChangeMailCategorySyncInfo.class).size());
    }

    /**
     * Opens the category dialog from the message screen's menu and picks its transaction category; answers the
     * confirm dialog that follows.
     */
    private DialogFragment chooseTransactionCategory() throws Exception {
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_mailview_action_change_cat));
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fragment.getFragmentManager().findFragmentByTag("CHANGE_CATEGORY_DLG") != null;
            }
        });
        ListView list = ((AlertDialog) ((DialogFragment) fragment.getFragmentManager()
                .findFragmentByTag("CHANGE_CATEGORY_DLG")).getDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CategoryViewModel
                    && ((CategoryViewModel) item).getType() == SelectCategoryPresenter.View.ViewModel.Type.TRANSACTION) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fragment.getFragmentManager().findFragmentByTag("confirm") != null;
            }
        });
        return (DialogFragment) fragment.getFragmentManager().findFragmentByTag("confirm");
    }

    /**
     * Waits for the sync the app asks for (account, authority), then does what Android does with it: binds the
     * service that the manifest declares as the sync adapter of that account type and authority and starts the sync
     * as the system; returns once the sync has finished.
     */
    private void runRequestedSync() throws Exception {
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                ShadowContentResolver.Status status = ShadowContentResolver.getStatus(ACCOUNT, MailContentProvider.AUTHORITY);
                return status != null && status.syncRequests > 0 && !pending(PendingSyncAction.class).isEmpty();
            }
        });
        ServiceInfo info = context.getPackageManager().queryIntentServices(
                new Intent("android.content.SyncAdapter").setPackage(context.getPackageName()), PackageManager.GET_META_DATA)
                .get(0).serviceInfo;
        XmlResourceParser xml = info.loadXmlMetaData(context.getPackageManager(), "android.content.SyncAdapter");
        while (!"sync-adapter".equals(xml.getName())) {
            xml.next();
        }
        String ns = "http://schemas.android.com/apk/res/android";
        assertEquals(ACCOUNT.type, xml.getAttributeValue(ns, "accountType"));
        assertEquals(MailContentProvider.AUTHORITY, xml.getAttributeValue(ns, "contentAuthority"));

        Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class)).create().get();
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
        final AtomicReference<SyncResult> finished = new AtomicReference<>();
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.set(result);
            }
        }, MailContentProvider.AUTHORITY, ACCOUNT,
                ShadowContentResolver.getStatus(ACCOUNT, MailContentProvider.AUTHORITY).syncExtras);
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return finished.get() != null;
            }
        });
    }

    private <T> List<T> pending(Class<T> table) throws Exception {
        Dao<T, Integer> dao = MailContentProvider.getDao(context, table);
        return dao.queryForAll();
    }
}
