/*
 * Reports a folder type that could not be resolved by showing a long toast with the folder's name.
 * Nothing happens when no host is set or when the type has no name.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;

import com.my.mail.R;

import ru.pelraro.util.MessageBuilder;

public class FolderResolveProcessor extends AccessProcessor<FolderResolveProcessor.Host> {

    private static final long serialVersionUID = -2711567871651829727L;

    public interface Host {
        Context getContext();
    }

    public void onCannotResolveFolder(long type) {
        Host host = getHost();
        // The host can be absent, for example before setHost() or after clear(), so the call
        // returns silently.
        if (host == null) {
            return;
        }
        Context context = host.getContext();
        String folderName = MailBoxFolder.getName(context, type);
        if (folderName != null) {
            // Fills the folder name into the localized "cannot find folder" text.
            String errorMessage = context.getResources().getString(R.string.cannot_find_folder, folderName);
            MessageBuilder.from(context).asToast().setText(errorMessage).setLongDuration().show();
        }
    }
}
