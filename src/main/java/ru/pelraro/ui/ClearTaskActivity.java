package ru.pelraro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started in a cleared task when a screen's state cannot be recovered: it starts the app again from its
 * launcher screen and finishes.
 */
public class ClearTaskActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MailboxActivity.class));
        // Finished at once so this screen never stays in the new task behind the main screen.
        finish();
    }
}
