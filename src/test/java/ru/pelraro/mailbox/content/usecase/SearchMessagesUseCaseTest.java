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
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.MailItemsHolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.RefreshResult;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchMessagesUseCaseTest {

    private StubMailbox mailbox;
    private final List<String> subjects = new ArrayList<>();
    private final List<RefreshResult> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mailbox = new StubMailbox(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void searchListShowsWhatTheServerFinds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        mailbox.account.addMessage(0, null, "eve@example.org", "Quarterly report", "numbers");
        mailbox.account.addMessage(500002, null, "bob@example.org", "Old report", "gone");
        mailbox.account.addMessage(0, null, "bob@example.org", "Lunch", "at noon");

        LoadItemsUseCase<MailMessage, MailboxSearch, MailItemsHolder<MailMessage>> useCase = CommonDataManager.from(context)
                .searchMessages(new AccessCallBackHolder(null, null), new MailboxSearch("report"), false, true);
        useCase.observe(new DataManager.Callback<LoadItemsUseCase.Listener<MailItemsHolder<MailMessage>>>() {
            @Override
            public void handle(DataManager.Call<LoadItemsUseCase.Listener<MailItemsHolder<MailMessage>>> call) {
                call.call(listener);
            }
        });
        useCase.load();

        StubMailbox.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return subjects.size() == 2;
            }
        });
        assertEquals("[Old report, Quarterly report]", subjects.toString());
        assertEquals(RefreshResult.SUCCESS, results.get(results.size() - 1));
        useCase.release();
    }

    private final LoadItemsUseCase.Listener<MailItemsHolder<MailMessage>> listener = new LoadItemsUseCase.Listener<MailItemsHolder<MailMessage>>() {
        @Override
        public void onUpdateCounter(long newCounter) {
        }

        @Override
        public void onUpdateList(MailItemsHolder<MailMessage> newList) {
            subjects.clear();
            for (MailMessage message : newList.getItems()) {
                subjects.add(message.getSubject());
            }
        }

        @Override
        public void onUpdateKeepOnAppending(boolean keepOnAppending) {
        }

        @Override
        public void onUpdateRefreshState(boolean isRefreshing) {
        }

        @Override
        public void onRefreshFailed() {
        }

        @Override
        public void onUpdateLastRefreshResult(RefreshResult refreshResult) {
            results.add(refreshResult);
        }
    };
}
