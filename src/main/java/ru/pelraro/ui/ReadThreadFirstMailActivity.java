/*
 * Thread reader that opens the first message of a thread by itself once data is available, with
 * pager scrolling turned off. The lifecycle overrides record start-up timing before delegating.
 */
package ru.pelraro.ui;

import android.os.Bundle;

import com.google.firebase.perf.metrics.AppStartTrace;

import ru.pelraro.fragments.view.ScrollableViewPager;
import ru.pelraro.mailbox.content.header.HeaderInfoBuilder;

public class ReadThreadFirstMailActivity extends ReadThreadMailsActivity {
    /**
     * Makes sure the first message is opened only once, even though onDataReady can run many
     * times.
     */
    private boolean firstMailOpened = false;

    @Override
    protected void onDataReady() {
        updateViews();
        // Views are updated first. The first message opens only once the adapter has at least one
        // item, so an empty first load is skipped and the next data update tries again.
        if (!firstMailOpened && getPagerFragment().getAdapter().getItemCount() > 0) {
            firstMailOpened = true;
            showMail(HeaderInfoBuilder.createFromMessage(getPagerFragment().getAdapter().getMessage(0)));
        }
        // The base handling runs after the first message has been opened.
        super.onDataReady();
    }

    @Override
    protected void setupPager(ScrollableViewPager pager) {
        super.setupPager(pager);
        // Scrolling is turned off after the base setup, so nothing in the base setup can turn it
        // back on.
        pager.disableScrolling();
    }

    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.ui.ReadThreadFirstMailActivity");
        super.onCreate(savedInstanceState);
    }

    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.ui.ReadThreadFirstMailActivity");
        super.onResume();
    }

    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.ui.ReadThreadFirstMailActivity");
        super.onStart();
    }
}
