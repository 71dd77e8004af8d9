package ru.pelraro.mailbox.content;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
}
