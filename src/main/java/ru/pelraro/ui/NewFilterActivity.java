/*
 * Hosts the mail filter editing screen. On first creation it picks a fragment based on the intent
 * action: EditFilterFragment for an existing filter id, or NewFilterFragment seeded with sender
 * addresses. Both are given the account name, which falls back to the active profile's login. The
 * lifecycle methods record start-up timing before delegating to the base activity.
 */
package ru.pelraro.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.my.mail.R;

import ru.pelraro.fragments.mailbox.EditFilterFragment;
import ru.pelraro.fragments.mailbox.NewFilterFragment;

public class NewFilterActivity extends BaseMailActivity {

    protected void onCreate(Bundle savedInstanceState) {
        // Recorded before super.onCreate, so the timing covers the base activity's setup.
        AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.ui.NewFilterActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // After recreation the fragment manager restores the existing fragment, so adding one here
        // again would create a duplicate.
        if (savedInstanceState == null) {
            String login = getDataManager().getMailboxContext().getProfile().getLogin();
            if (getIntent() != null) {
                String accountName = getIntent().getStringExtra("account_name");
                // An extra that is missing or empty falls back to the current profile's login.
                if (TextUtils.isEmpty(accountName)) {
                    accountName = login;
                }
                // The action is compared with string resources. An action that matches neither
                // adds no fragment and leaves the container empty.
                if (getIntent().getAction().equals(getString(R.string.action_edit_filter))) {
                    addFragment(R.id.fragment_container, EditFilterFragment.newInstance(getIntent().getStringExtra("filter_id"), accountName));
                } else if (getIntent().getAction().equals(getString(R.string.action_add_filter))) {
                    addFragment(R.id.fragment_container, NewFilterFragment.newInstance(accountName, getIntent().getStringArrayExtra("from_emails")));
                }
            }
        }
    }

    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.ui.NewFilterActivity");
        super.onResume();
    }

    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.ui.NewFilterActivity");
        super.onStart();
    }

}
