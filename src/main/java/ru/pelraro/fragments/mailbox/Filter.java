/*
 * Each constant pairs a title string with a test on a mail item. accept decides whether an item
 * stays in the list, and the two view methods draw the constant in the filter spinner, closed and
 * open.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailItem;

/**
 * What part of a folder's mails the list shows; the filter spinner offers them in this order.
 */
public enum Filter {
    /**
     * Accepts every item, so the list is not narrowed.
     */
    ALL(R.string.mail_list_filter_all) {
        @Override
        public boolean accept(MailItem<?> item) {
            return true;
        }
    },
    UNREAD(R.string.mail_list_filter_unread) {
        @Override
        public boolean accept(MailItem<?> item) {
            return item.isUnread();
        }
    },
    FLAGGED(R.string.mail_list_filter_flagged) {
        @Override
        public boolean accept(MailItem<?> item) {
            return item.isFlagged();
        }
    },
    WITH_ATTACHMENTS(R.string.mail_list_filter_attachments) {
        @Override
        public boolean accept(MailItem<?> item) {
            return item.hasAttach();
        }
    };

    /**
     * String resource shown both in the closed spinner and in the constant's drop-down row.
     */
    private final int titleRes;

    Filter(int titleRes) {
        this.titleRes = titleRes;
    }

    /**
     * True when the item belongs in the filtered list; each constant supplies its own test.
     */
    public abstract boolean accept(MailItem<?> item);

    /**
     * The spinner's own view: the folder's name over the filter's.
     */
    public View getView(Context context, LayoutInflater inflater, ViewGroup parent, MailBoxFolder folder) {
        // Inflated anew on each call, with attachToRoot false so the spinner adds the view itself.
        View view = inflater.inflate(R.layout.mail_list_filter, parent, false);
        ((TextView) view.findViewById(R.id.folder_title)).setText(folder.getName(context));
        ((TextView) view.findViewById(R.id.filter_title)).setText(titleRes);
        return view;
    }

    /**
     * A row of the drop-down list; the chosen filter's row is bold.
     */
    public View getDropDownView(LayoutInflater inflater, boolean selected, View convertView, ViewGroup parent) {
        // Reuses the recycled row only when it is a TextView; otherwise it inflates a new row,
        // whose root is cast to TextView.
        TextView view = (TextView) (convertView instanceof TextView ? convertView
                : inflater.inflate(R.layout.mail_list_filter_item, parent, false));
        view.setText(titleRes);
        // The typeface is set on both paths, so a recycled row that was bold for the previous
        // choice returns to normal.
        view.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }
}
