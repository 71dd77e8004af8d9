package ru.pelraro.fragments.mailbox.newmail.filepicker;

/**
 * Where the file picker takes the files it offers.
 */
public interface FilePickerDataSource {
}
