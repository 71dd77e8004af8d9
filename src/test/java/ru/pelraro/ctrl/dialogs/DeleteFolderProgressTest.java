package ru.pelraro.ctrl.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import ru.pelraro.MailCommandFactoryLocator;
import ru.pelraro.StubMailbox;
import ru.pelraro.fragments.mailbox.BaseMailFragment;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.RequestCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The folder delete dialog: the folder goes on the stub server and here; deleting one the server no longer has
 * shows the code's message for it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteFolderProgressTest {

    private Context context;
    private StubMailbox mailbox;
    private BaseMailActivity activity;
    private HostFragment host;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        mailbox = new StubMailbox(context);
        mailbox.account.addFolder(5, "Receipts");
        MailCommandFactoryLocator.from(context).create(new LoadMailsParams<>(CommonDataManager.from(context).getMailboxContext(), 0L, 0, 60))
                .execute(ArbiterFactory.getInstance(context)).get(20, TimeUnit.SECONDS);
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        host = new HostFragment();
        activity.getSupportFragmentManager().beginTransaction().add(host, "folders").commitNow();
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void folderIsDeletedAndAGoneOneIsReported() throws Exception {
        MailBoxFolder folder = storedFolder();
        delete(folder);
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.resultCode == Activity.RESULT_OK;
            }
        });
        assertNull(mailbox.account.folder(5));
        assertEquals("Folder deleted", ShadowToast.getTextOfLatestToast());
        waitUntilDropped();

        delete(folder);
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "The folder does not exist".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private void delete(MailBoxFolder folder) {
        host.resultCode = 0;
        DeleteFolderProgress dialog = DeleteFolderProgress.newInstance(folder);
        dialog.setTargetFragment(host, RequestCode.PROGRESS.id());
        dialog.show(activity.getSupportFragmentManager(), "delete_folder");
    }

    private MailBoxFolder storedFolder() {
        return CommonDataManager.from(context).getFolder(new AccessCallBackHolder(null, null), 5);
    }

    private void waitUntilDropped() throws Exception {
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return storedFolder() == null;
            }
        });
    }

    public static class HostActivity extends BaseMailActivity {
    }

    public static class HostFragment extends BaseMailFragment {
        int resultCode;

        @Override
        public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
            this.resultCode = resultCode;
        }
    }
}
