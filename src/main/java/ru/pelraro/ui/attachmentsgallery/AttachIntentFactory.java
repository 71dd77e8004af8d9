/*
 * Builds the intents that pass a saved attachment file, or several, to other apps for viewing or
 * sending. Each file is turned into a content URI by the support library's FileProvider under the
 * authority "<package>.attaches". Each intent carries the read-URI grant so the receiving app can
 * open it, and share intents are wrapped in a chooser with no title.
 */
package ru.pelraro.ui.attachmentsgallery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the intents that hand a saved attachment to another app to open or share; the app may read the file.
 */
public class AttachIntentFactory {

    private final Context mContext;
    private final String mMimeType;

    public AttachIntentFactory(Context context, String mimeType) {
        mContext = context;
        mMimeType = mimeType;
    }

    public Intent createOpenIntent(File attach) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(attach), mMimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public Intent createShareIntent(File attach) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mMimeType);
        intent.putExtra(Intent.EXTRA_STREAM, getUri(attach));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser makes the user pick the target app; the null title leaves the platform's
        // default heading.
        return Intent.createChooser(intent, null);
    }

    /**
     * All files are sent under the one MIME type given to the constructor.
     */
    public Intent createShareIntent(List<File> attaches) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File attach : attaches) {
            uris.add(getUri(attach));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(mMimeType);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return Intent.createChooser(intent, null);
    }

    private Uri getUri(File file) {
        // The authority must match a FileProvider declared for the app under that name, and the
        // file must lie in a path that provider exposes, or getUriForFile throws.
        return FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".attaches", file);
    }
}
