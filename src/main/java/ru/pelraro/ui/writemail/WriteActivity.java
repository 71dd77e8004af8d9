package ru.pelraro.ui.writemail;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.share.NewMailParameters;
import ru.pelraro.ui.BaseMailActivity;

/**
 * The screen a new mail is written on, reached by the reply, forward and redirect actions: it is titled with the
 * subject of the mail it starts from and its body holds the text it was given ("extra_new_mail_params").
 */
public class WriteActivity extends BaseMailActivity {

    public static Intent createIntent(String action) {
        return new Intent(action);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText body = new EditText(this);
        NewMailParameters params = getIntent().getParcelableExtra("extra_new_mail_params");
        // Without parameters the body stays empty and the title stays the default.
        if (params != null) {
            HeaderInfo headerInfo = params.getHeaderInfo();
            // A missing header leaves the default title, but the body is still set.
            if (headerInfo != null) {
                setTitle(headerInfo.getSubject());
            }
            body.setText(params.getBody());
        }
        setContentView(body);
    }
}
