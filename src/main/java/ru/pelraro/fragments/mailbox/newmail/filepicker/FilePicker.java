package ru.pelraro.fragments.mailbox.newmail.filepicker;

/**
 * The picker of files to attach, with its options, mode and listener.
 */
public interface FilePicker {

    class FilePickerOptions {
    }

    enum FilePickerMode {
    }

    interface FilePickerListener {
    }
}
