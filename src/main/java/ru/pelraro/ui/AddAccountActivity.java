package ru.pelraro.ui;

import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.fragments.mailbox.AccountLoginSuggestFragment;

/**
 * The add-account chooser: the logins the device suggests ({@link AccountLoginSuggestFragment}); the tapped one
 * ends it as its result.
 */
public class AddAccountActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // On recreation the fragment manager restores the suggest fragment; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            addFragment(R.id.fragment_container, new AccountLoginSuggestFragment());
        }
    }
}
