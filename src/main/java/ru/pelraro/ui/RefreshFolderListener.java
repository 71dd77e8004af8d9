package ru.pelraro.ui;

import ru.pelraro.mailbox.content.MailBoxFolder;

/**
 * Refreshes one folder for a screen.
 */
public interface RefreshFolderListener {

    /**
     * Called with the one folder to refresh.
     */
    void refreshFolder(MailBoxFolder folder);
}
