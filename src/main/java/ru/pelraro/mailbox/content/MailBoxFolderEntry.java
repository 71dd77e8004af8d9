package ru.pelraro.mailbox.content;

import android.content.Context;

/**
 * A folder as the folder list shows it: its id and its name.
 */
public interface MailBoxFolderEntry {

    Long getId();

    String getName();

    /**
     * The name built with a context, beside the context-free getName above.
     */
    String getName(Context context);
}
