/*
 * Builds a popup that shows one address with three tappable text rows under it. Tapping a row
 * closes the popup and then passes the address to the matching Listener method. Copy and search
 * get the address string, while write gets the whole token. The popup sizes itself to its content
 * and has a white background. Because it is focusable and outside-touchable, a touch outside it or
 * the back key closes it.
 */
package ru.pelraro.fragments.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.utils.email.EmailToken;

/**
 * The actions on one address bubble: copy the address, write to it, find the mails from it.
 */
public class BubblePopupWindow extends PopupWindow {

    public interface Listener {
        void copyEmail(String email);

        void writeEmail(EmailToken email);

        void searchFromSender(String email);
    }

    public BubblePopupWindow(Context context, final EmailToken token, final Listener listener) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView address = new TextView(context);
        address.setText(token.getEmail());
        content.addView(address);
        // Rows are added in order under the address label, so from top to bottom the popup reads:
        // address, copy, write, search.
        addAction(content, R.string.bubble_copy_email, new Runnable() {
            @Override
            public void run() {
                listener.copyEmail(token.getEmail());
            }
        });
        addAction(content, R.string.bubble_write_email, new Runnable() {
            @Override
            public void run() {
                listener.writeEmail(token);
            }
        });
        addAction(content, R.string.bubble_search_from_sender, new Runnable() {
            @Override
            public void run() {
                listener.searchFromSender(token.getEmail());
            }
        });
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // PopupWindow relies on a background drawable to dismiss on outside touches, so one is set
        // before the two flags below.
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    private void addAction(LinearLayout content, int label, final Runnable action) {
        TextView item = new TextView(content.getContext());
        item.setText(label);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first, so it is already gone when the listener reacts,
                // for example by opening another screen or popup.
                dismiss();
                action.run();
            }
        });
        content.addView(item);
    }
}
