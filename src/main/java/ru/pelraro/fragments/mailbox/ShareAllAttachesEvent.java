/*
 * Downloads a message's attachments through the parent download event, then offers every
 * downloaded file to other apps in one share intent that accepts any MIME type. If no app can
 * handle that intent, a warning is logged and nothing else happens.
 */
package ru.pelraro.fragments.mailbox;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.ui.attachmentsgallery.AttachIntentFactory;
import ru.pelraro.util.log.Log;

/**
 * Downloads a message's attachments and offers them all to another app.
 */
class ShareAllAttachesEvent<T extends FilterSettingsFragment> extends SaveAllAttachesEvent<T> {
    private static final long serialVersionUID = -2302446785441349067L;
    private static final transient Log LOG = Log.getLog(ShareAllAttachesEvent.class);

    ShareAllAttachesEvent(T target, Collection<? extends AttachInformation> attaches, String messageId, String account) {
        super(target, attaches, messageId, account, null);
    }

    @Override
    public void onSuccessComplete(@NonNull T owner, String requestKey, Map<String, File> resultMap) {
        // The shared files are the result map's values, copied into a list in the map's iteration
        // order. The map's keys are not used here.
        Intent intent = new AttachIntentFactory(owner.getActivity(), "*/*").createShareIntent(new ArrayList<>(resultMap.values()));
        try {
            owner.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOG.w("No app to share attachments with", e);
        }
    }
}
