/*
 * A vertical card inflated into itself with three text views. bind sets the title from the mail
 * info and the click listener of the action, while the description and the action label are set
 * separately.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.mailbox.content.MailInfo;

/**
 * A card in the mail footer: whom it is about, a description and one action.
 */
public class MailFooterCardView extends LinearLayout {

    private final TextView titleView;
    private final TextView descriptionView;
    private final TextView actionView;

    public MailFooterCardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Inflated with this view as root, so the layout's views become the card's children and
        // the three lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.mail_footer_card, this);
        titleView = (TextView) findViewById(R.id.footer_card_title);
        descriptionView = (TextView) findViewById(R.id.footer_card_description);
        actionView = (TextView) findViewById(R.id.footer_card_action);
    }

    public void bind(MailInfo info, View.OnClickListener actionListener) {
        titleView.setText(info.getName());
        // The listener sits on the action text only, not on the whole card.
        actionView.setOnClickListener(actionListener);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    public void setActionLabel(String label) {
        actionView.setText(label);
    }
}
