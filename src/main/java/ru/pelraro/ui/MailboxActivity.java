package ru.pelraro.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.my.mail.R;

/**
 * The app's main screen, its launcher.
 */
public class MailboxActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailbox_activity);
    }
}
