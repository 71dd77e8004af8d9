/*
 * Adds the avatar view to the item holder of row layouts that show one.
 */
package ru.pelraro.fragments.adapter.threadlist;

import android.view.View;
import android.widget.ImageView;

import com.my.mail.R;

import ru.pelraro.fragments.adapter.threadlist.holder.BaseViewHolder;
import ru.pelraro.mailbox.content.MailListItem;

/**
 * Holder of a row layout with the sender's avatar.
 */
public class ContentHolder<VH extends BaseViewHolder, T extends MailListItem<?>> extends ItemHolder<VH, T> {
    public final ImageView avatar;

    public ContentHolder(View view) {
        super(view);
        // findViewById returns null when the layout has no avatar id, and the avatar binding would
        // then fail on its first call.
        avatar = (ImageView) view.findViewById(R.id.avatar);
    }
}
