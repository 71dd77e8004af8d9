package ru.pelraro.ui;

import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.fragments.mailbox.WelcomeFragment;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Greets the account just added (the active one); its fragment finishes it with the user's choice as the result.
 */
public class WelcomeActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // Done only on first creation, so a restored activity does not get a second fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new WelcomeFragment()).commit();
        }
    }

    public String getAccountName() {
        // The active login, taken to be the account just added.
        return CommonDataManager.from(this).getActiveLogin();
    }
}
