package ru.pelraro.mailbox.content;

import android.content.Context;
import android.text.format.Formatter;

import com.my.mail.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Helpers for attachment files.
 */
public class AttachmentHelper {

    private AttachmentHelper() {
    }

    /**
     * Copies everything from the input to the output and closes both.
     */
    public static void copyStreamToStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream and never 0 for this non-empty buffer, so >
            // 0 ends the loop exactly there.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            try {
                in.close();
            } finally {
                out.close();
            }
        }
    }

    /**
     * The label over a message's attachments: their count and, when known, the size of the files among them.
     */
    public static String getAttachmentsLabelText(Context context, int count, List<Object> items) {
        long size = 0;
        for (Object item : items) {
            if (item instanceof AttachInformation) {
                // Items of other types add nothing to the size; the count comes from the caller,
                // not from items.
                size += ((AttachInformation) item).getFileSizeInBytes();
            }
        }
        String label = context.getResources().getQuantityString(R.plurals.attachments_count, count, count);
        // With a total size of zero the label is just the count.
        return size > 0 ? context.getString(R.string.attachments_label_with_size, label,
                Formatter.formatShortFileSize(context, size)) : label;
    }
}
