package ru.pelraro.fragments.mailbox;

import com.my.mail.R;

import ru.pelraro.mailbox.content.header.HeaderInfo;

/**
 * The message screen of a sent mail: its first address row names the recipients instead of the sender.
 */
public class SpecialFolderMailViewFragment extends MailViewFragment {

    @Override
    protected void bindAddressFields(HeaderInfo headerInfo, boolean refreshTo) {
        // Only the first address row is bound, with the recipients under the "to" label; refreshTo
        // plays no part.
        findFromAddressBlock();
        bindAddressRow(getFirstLetterView(), headerInfo.getTo(), R.string.mailbox_to);
    }
}
