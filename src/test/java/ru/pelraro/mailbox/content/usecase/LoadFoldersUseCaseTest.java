/*
 * Checks that the folder use case delivers the stored folder list at once and again whenever the
 * server changes it, while the cache listener drops a list equal to the last one. A recording
 * listener is wrapped by the cache, the use case is observed through a callback, and loads of the
 * inbox on the stub server trigger the updates.
 */
package ru.pelraro.mailbox.content.usecase;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.pelraro.StubMailbox;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.eventcache.LoadFolderCache;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.log.Log;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoadFoldersUseCaseTest {

    private StubMailbox mailbox;
    private Context context;
    private final List<String> deliveries = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        mailbox = new StubMailbox(context);
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void folderListFollowsTheServerAndRepeatsAreDropped() throws Exception {
        CommonDataManager dataManager = CommonDataManager.from(context);
        LoadFolderCache cache = new LoadFolderCache();
        // The cache wrapper does the filtering of repeats; the inner listener only records the
        // folder names of each delivery.
        final LoadFoldersUseCase.Listener listener = cache.createCachedListener(Log.getLog(LoadFoldersUseCaseTest.class),
                new LoadFoldersUseCase.Listener() {
                    @Override
                    public void onFoldersUpdated(List<MailBoxFolder> folders) {
                        List<String> names = new ArrayList<>();
                        for (MailBoxFolder folder : folders) {
                            names.add(folder.getName());
                        }
                        deliveries.add(names.toString());
                    }
                });
        LoadFoldersUseCase useCase = dataManager.loadFolders(new AccessCallBackHolder(null, null), true);
        useCase.observe(new DataManager.Callback<LoadFoldersUseCase.Listener>() {
            @Override
            public void handle(DataManager.Call<LoadFoldersUseCase.Listener> call) {
                call.call(listener);
            }
        });
        // Observing delivers synchronously, so the empty list has arrived before any load.
        assertEquals("[[]]", deliveries.toString());

        mailbox.loadFolder(0);
        // The first load brings Inbox and Trash from the server.
        waitForDeliveries(2);
        // A second load with no change yields the same list, which the cache drops. Sent is then
        // added and loaded.
        mailbox.loadFolder(0);
        mailbox.account.addFolder(500000, "Sent");
        mailbox.loadFolder(0);
        // If the repeat had got through, the third delivery would be a copy of the second and the
        // final check would fail.
        waitForDeliveries(3);
        assertEquals("[[], [Inbox, Trash], [Inbox, Sent, Trash]]", deliveries.toString());
        // Stops observing so that no delivery outlives the test.
        useCase.release();
    }

    private void waitForDeliveries(final int count) throws Exception {
        StubMailbox.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return deliveries.size() >= count;
            }
        });
    }
}
