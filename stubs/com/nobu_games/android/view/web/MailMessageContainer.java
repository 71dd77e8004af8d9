// Stand-in for the mail web view library's message container (com.nobu_games.android.view.web.MailMessageContainer),
// which no reachable registry serves: a plain frame that holds the message view.
package com.nobu_games.android.view.web;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MailMessageContainer extends FrameLayout {

    public MailMessageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
