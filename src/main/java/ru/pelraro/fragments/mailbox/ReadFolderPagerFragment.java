/*
 * Pages the reader through one folder. The folder id is stored in the arguments, and when the base
 * pager asks for its list event, it launches the folder's message list event with that id.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Bundle;

import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.event.EventFactory;
import ru.pelraro.mailbox.content.event.MailItemsEvent;

/**
 * The reader's pages over the mails of one folder, in the folder's list order.
 */
public class ReadFolderPagerFragment extends ReadPagerFragment {

    private static final String EXTRA_FOLDER_ID = "extra_folder_id";

    public static ReadFolderPagerFragment newInstance(long folderId) {
        Bundle arguments = new Bundle();
        arguments.putLong(EXTRA_FOLDER_ID, folderId);
        ReadFolderPagerFragment fragment = new ReadFolderPagerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected MailItemsEvent<MailMessage, ?, ?> launchItemsEvent(EventFactory eventFactory) {
        // Because the id is read back from the arguments, it survives the system recreating the
        // fragment.
        return eventFactory.launchMessageListEvent(this, getArguments().getLong(EXTRA_FOLDER_ID), false);
    }
}
