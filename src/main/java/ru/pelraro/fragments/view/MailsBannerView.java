package ru.pelraro.fragments.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The base view of a banner row, in the mail list and under a mail on the message screen.
 */
public class MailsBannerView extends AbstractMailsItemView {

    public MailsBannerView(Context context, AttributeSet attrs) {
        // Only passes construction on; the divider and its drawing come from
        // AbstractMailsItemView.
        super(context, attrs);
    }
}
