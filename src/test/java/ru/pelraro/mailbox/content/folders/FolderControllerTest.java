package ru.pelraro.mailbox.content.folders;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import ru.pelraro.StubMailbox;
import ru.pelraro.fragments.mailbox.ControllerDelegate;
import ru.pelraro.fragments.mailbox.MailsEditModeController;
import ru.pelraro.fragments.mailbox.MailItemsFragment;
import ru.pelraro.fragments.mailbox.MailItemsProvider;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailItemsHolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.event.MailItemsEventReceiver;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.BaseMailActivity;

import static org.junit.Assert.assertEquals;

/**
 * A folder's list controller, as a list screen creates it, against the stub mail server.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderControllerTest {

    private StubMailbox mailbox;
    private ListFragment fragment;

    @Before
    public void setUp() throws Exception {
        mailbox = new StubMailbox(RuntimeEnvironment.getApplication());
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        fragment = new ListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void ordinaryFolderControllerShowsTheFolderAndLoadsTheNextPageWhenAsked() throws Exception {
        for (int i = 0; i < 65; i++) {
            mailbox.account.addMessage(0, null, "bob@example.org", "Subject " + i, "text");
        }
        MailBoxFolder inbox = new MailBoxFolder();
        inbox.setId(0L);
        fragment.controller = new OrdinaryFolderController(fragment.getActivity(), fragment, fragment.swipeRefresh,
                CommonDataManager.from(fragment.getActivity()).getMailboxContext(), fragment,
                new MailsEditModeController(fragment) { }, inbox, fragment, fragment.getActivity());
        fragment.controller.onControllerApplied();
        waitForAdapter(60);
        assertEquals("Subject 64", fragment.controller.getMailsAdapter().getListItem(0).getSubject());

        fragment.controller.onMoreItemsRequired();
        waitForAdapter(65);

        fragment.controller.onControllerWillBeRecreated();
        fragment.controller.destroy();
    }

    private void waitForAdapter(final int count) throws Exception {
        StubMailbox.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.controller.getMailsAdapter().getItemCount() == count;
            }
        });
    }

    public static class HostActivity extends BaseMailActivity {
    }

    public static class ListFragment extends MailItemsFragment<MailItemsEventReceiver<?>> implements ControllerDelegate,
            BaseMessagesController.OnRefreshControllerCallback<MailItemsHolder<MailMessage>> {
        SwipeRefreshLayout swipeRefresh;
        OrdinaryFolderController controller;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            swipeRefresh = new SwipeRefreshLayout(getActivity());
            RecyclerView list = new RecyclerView(getActivity());
            list.setId(R.id.recycler_view);
            list.setLayoutManager(new LinearLayoutManager(getActivity()));
            swipeRefresh.addView(list);
            super.onCreateView(inflater, container, savedInstanceState);
            return swipeRefresh;
        }

        @Override
        public MailItemsEventReceiver<?> getEventReceiver() {
            return controller.getReceiver();
        }

        @Override
        public void onUpdateHeadersComplete(MailItemsHolder<MailMessage> headers) {
            controller.getMailsAdapter().setItems(headers.getItems());
        }

        @Override
        public void onUpdateCounter(long newCount) {
        }

        @Override
        public View getSnackbarContainer() {
            return swipeRefresh;
        }

        @Override
        public MailItemsProvider getItemsProvider() {
            return controller.getMailsAdapter();
        }

        @Override
        public void onEditModeStarted() {
        }

        @Override
        public void onEditModeFinished() {
        }

        @Override
        public void onSelectionChanged() {
        }
    }
}
