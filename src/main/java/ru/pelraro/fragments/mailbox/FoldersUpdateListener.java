/*
 * Callback that receives the updated list of mailbox folders.
 */
package ru.pelraro.fragments.mailbox;

import java.util.List;

import ru.pelraro.mailbox.content.MailBoxFolder;

public interface FoldersUpdateListener {
    void onFoldersUpdated(List<MailBoxFolder> folders);
}
