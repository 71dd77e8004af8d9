package ru.pelraro.ui;

import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.fragments.mailbox.SearchMailsFragment;
import ru.pelraro.mailbox.MailboxSearch;

/**
 * The search screen: the mails that the search it is given finds (a sender's mails, asked for from the message
 * screen).
 */
public class SearchActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // Done only on first creation. A restored activity gets its fragment back, and adding it
        // again would stack a second search.
        if (savedInstanceState == null) {
            addFragment(R.id.fragment_container,
                    SearchMailsFragment.newInstance(getIntent().<MailboxSearch>getParcelableExtra("extra_search_query")));
        }
    }
}
