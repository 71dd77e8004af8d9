/*
 * Builds the mailbox view from its error delegate, presenter and data source provider, and builds
 * a file picker from a data source, options, mode and listener.
 */
package ru.pelraro.fragments.mailbox;

import ru.pelraro.fragments.mailbox.newmail.filepicker.FilePicker;
import ru.pelraro.fragments.mailbox.newmail.filepicker.FilePickerDataSource;
import ru.pelraro.fragments.mailbox.newmail.filepicker.NavDrawerDataSourceProvider;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;

public interface MailboxViewFactory {
    MailboxView createMailboxView(AccessibilityErrorDelegate errorDelegate, MailboxView.MailboxPresenter mailboxPresenter, NavDrawerDataSourceProvider dataSourceProvider);
    FilePicker createFilePicker(FilePickerDataSource dataSource, FilePicker.FilePickerOptions options, FilePicker.FilePickerMode mode, FilePicker.FilePickerListener listener);
}
