/*
 * Opens a message from search results, using a pager built from the MailboxSearch stored in the
 * intent. Swiping is turned off when the intent flags the launch as coming from the search screen.
 * The lifecycle overrides record start-up timing before delegating.
 */
package ru.pelraro.ui;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.perf.metrics.AppStartTrace;

import ru.pelraro.fragments.mailbox.ReadPagerFragment;
import ru.pelraro.fragments.mailbox.ReadSearchPagerFragment;
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.content.header.HeaderInfo;

/**
 * Просмотр почтового сообщения из результатов поиска
 */
public class ReadSearchActivity extends ReadActivity {

    @Override
    protected boolean isSwipeEnabled() {
        // Swiping is allowed only when the base class allows it and the intent does not carry the
        // from-search flag.
        return super.isSwipeEnabled() && !isFromSearchActivity();
    }

    private boolean isFromSearchActivity() {
        Bundle extras = getIntent() == null ? null : getIntent().getExtras();
        return extras != null && extras.getBoolean("extra_from_search_activity");
    }

    @Override
    protected ReadPagerFragment createFragment(HeaderInfo headerInfo) {
        // The header is ignored. The pager is built from the search stored in the intent, so the
        // pager contents follow the search and not a folder.
        return ReadSearchPagerFragment.newInstance(getMailboxSearch());
    }

    public MailboxSearch getMailboxSearch() {
        Intent intent = getIntent();
        // Returns null when the intent has no search extra.
        return (MailboxSearch) intent.getSerializableExtra("extra_search");
    }

    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.ui.ReadSearchActivity");
        super.onCreate(savedInstanceState);
    }

    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.ui.ReadSearchActivity");
        super.onResume();
    }

    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.ui.ReadSearchActivity");
        super.onStart();
    }
}
