/*
 * Builds a progress dialog that saves attachments to the cloud. Both public entry points reduce
 * their input to a collection of attachments. Their download links are gathered in iteration order
 * and handed to the progress dialog together with a title matched to their count.
 */
package ru.pelraro.ctrl.dialogs;

import android.content.res.Resources;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.MailMessageContent;

/**
 * Makes the progress dialogs that save a message's attached files, or one of them, into the cloud.
 */
public class SaveToCloudDialogs {

    private SaveToCloudDialogs() {
    }

    public static SaveToCloudBaseProgress create(Resources resources, MailMessageContent content) {
        // Only the message's attachments with the ATTACHMENT disposition are taken.
        return create(resources, content.getAttachList(Attach.Disposition.ATTACHMENT));
    }

    public static SaveToCloudBaseProgress create(Resources resources, Attach attach) {
        return create(resources, Collections.singletonList(attach));
    }

    private static SaveToCloudBaseProgress create(Resources resources, Collection<Attach> attaches) {
        ArrayList<String> links = new ArrayList<>();
        for (Attach attach : attaches) {
            links.add(attach.getDownloadLink());
        }
        // The plural form is picked by the number of links, so a single attachment gives the
        // singular title.
        return SaveToCloudBaseProgress.newInstance(
                resources.getQuantityString(R.plurals.save_attachments_to_cloud, links.size()), links);
    }
}
