package ru.pelraro.mailbox.content;

/**
 * Access to the folders of an account; a folder that cannot be opened now is reported by a
 * {@link FolderAccessException}.
 */
public class FolderAccess {

    public static class FolderAccessException extends Exception {

        private final MailBoxFolder mFolder;

        public FolderAccessException(MailBoxFolder folder) {
            // folder must not be null: its id is read to build the message.
            super("No access to folder " + folder.getId());
            mFolder = folder;
        }

        public MailBoxFolder getInaccessibleFolder() {
            return mFolder;
        }
    }
}
