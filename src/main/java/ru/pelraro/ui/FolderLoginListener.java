package ru.pelraro.ui;

import ru.pelraro.mailbox.content.MailBoxFolder;

/**
 * Hears how the password asked for a protected folder was answered: the folder opened, the user gave up, or the
 * server refused the password.
 */
public interface FolderLoginListener {

    void onFolderLoginCompleted(MailBoxFolder folder);

    void onFolderLoginCancelled(MailBoxFolder folder);

    /**
     * No folder is given: the refusal concerns the password just tried.
     */
    void onFolderLoginDenied();
}
