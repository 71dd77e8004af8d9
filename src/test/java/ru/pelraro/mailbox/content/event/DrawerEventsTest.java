package ru.pelraro.mailbox.content.event;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.pelraro.MailCommandFactoryLocator;
import ru.pelraro.StubMailbox;
import ru.pelraro.fragments.adapter.AdapterFolderItem;
import ru.pelraro.fragments.adapter.AdapterMailItem;
import ru.pelraro.fragments.mailbox.EventAccessor;
import ru.pelraro.fragments.mailbox.MailboxView;
import ru.pelraro.fragments.mailbox.MailboxViewImpl;
import ru.pelraro.fragments.mailbox.newmail.filepicker.NavDrawerDataSourceProvider;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.content.BaseAccessEvent;
import ru.pelraro.mailbox.content.Detachable;
import ru.pelraro.mailbox.content.MailBoxFolderEntry;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.utils.Locator;

import static org.junit.Assert.assertEquals;

/**
 * The drawer's events from the app's event factory: they keep the drawer's accounts and folders up to date and
 * drop repeats.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerEventsTest {

    private StubMailbox mailbox;
    private final List<String> accounts = new ArrayList<>();
    private final List<String> folders = new ArrayList<>();
    private MailboxView view;

    @Before
    public void setUp() throws Exception {
        mailbox = new StubMailbox(RuntimeEnvironment.getApplication());
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        MailboxView.MailboxPresenter presenter = new MailboxView.MailboxPresenter() {
            @Override
            public void onItemsLoaded(List<AdapterMailItem> items) {
            }

            @Override
            public void onFoldersLoaded(List<MailBoxFolderEntry> entries) {
                for (MailBoxFolderEntry entry : entries) {
                    folders.add(entry.getName());
                }
            }

            @Override
            public void onAccountsLoaded(List<AdapterFolderItem> entries, String currentLogin) {
                accounts.add(entries.size() + " " + currentLogin);
            }

            @Override
            public void onSelectionCleared() {
            }

            @Override
            public void onFolderOpened(long id) {
            }
        };
        EventAccessor accessor = new EventAccessor() {
            @Override
            public void postEvent(BaseAccessEvent event) {
            }

            @Override
            public void removeDetachable(Detachable event) {
            }
        };
        view = new MailboxViewImpl(activity, presenter, new NavDrawerDataSourceProvider(activity, presenter, accessor),
                Locator.from(activity).locate(EventFactory.class));
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void drawerEventsFollowAccountsAndFolders() throws Exception {
        view.launchLoadEvents();
        assertEquals("[1 " + StubMailbox.LOGIN + "]", accounts.toString());
        assertEquals("[]", folders.toString());

        CommonDataManager dataManager = CommonDataManager.from(RuntimeEnvironment.getApplication());
        dataManager.setAccount(new MailboxProfile(StubMailbox.LOGIN, "secret"));
        dataManager.setCurrentProfile(new MailboxProfile("ann@example.org", "secret"));
        StubMailbox.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return accounts.size() == 2;
            }
        });
        assertEquals("2 ann@example.org", accounts.get(1));

        dataManager.setCurrentProfile(new MailboxProfile(StubMailbox.LOGIN, "secret"));
        MailCommandFactoryLocator.from(RuntimeEnvironment.getApplication())
                .create(new LoadMailsParams<>(dataManager.getMailboxContext(), 0L, 0, 10))
                .execute(ArbiterFactory.getInstance(RuntimeEnvironment.getApplication()));
        StubMailbox.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return folders.size() == 2;
            }
        });
        assertEquals("[Inbox, Trash]", folders.toString());
    }

    public static class HostActivity extends BaseMailActivity {
    }
}
