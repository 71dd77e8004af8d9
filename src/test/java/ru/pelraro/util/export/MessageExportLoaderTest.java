/*
 * MessageExportLoader gets a PrintHelper around a print adapter, plus the mail's subject, and
 * delivers a message string to its listener. The load helper registers that listener, starts
 * loading and returns whatever has arrived by then. PageAdapter stands in for the page's adapter:
 * it lays out one page and either writes a fixed PDF header or reports failure.
 */
package ru.pelraro.util.export;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.support.v4.content.Loader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ru.pelraro.AttachStorage;
import ru.pelraro.util.print.PrintHelper;

import static org.junit.Assert.assertEquals;

/**
 * Saving a mail as PDF: the rendered page's print adapter writes the file, named after the subject, into the
 * attachments' folder, and the loader's result says where; a failed write says it could not be saved.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageExportLoaderTest {

    @Test
    public void pdfIsWrittenUnderSubject() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // mkdirs makes sure the attachments folder exists before the loader writes into it.
        File directory = AttachStorage.getInstance(context).getDirectory();
        directory.mkdirs();
        String result = load(context, new PageAdapter(true), "Offer: 50/50");
        // The ':' and '/' of the subject each become '_' while the space stays, so "Offer: 50/50"
        // becomes "Offer_ 50_50.pdf".
        File file = new File(directory, "Offer_ 50_50.pdf");
        assertEquals("Saved to " + file.getAbsolutePath(), result);
        // The file holds exactly the 8 bytes the adapter wrote.
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));
    }

    @Test
    public void failedWriteIsReported() {
        Context context = RuntimeEnvironment.getApplication();
        AttachStorage.getInstance(context).getDirectory().mkdirs();
        // The adapter's own reason, "no space", does not reach the result, which is a fixed
        // message.
        assertEquals("The mail could not be saved as PDF", load(context, new PageAdapter(false), "Offer"));
    }

    private static String load(Context context, PrintDocumentAdapter adapter, String subject) {
        // A one-element array, because the anonymous listener can only assign through a final
        // reference.
        final String[] result = new String[1];
        MessageExportLoader loader = new MessageExportLoader(context, new PrintHelper(context, adapter), subject);
        loader.registerListener(0, new Loader.OnLoadCompleteListener<String>() {
            @Override
            public void onLoadComplete(Loader<String> loader, String data) {
                result[0] = data;
            }
        });
        loader.startLoading();
        // Read right after startLoading; it is still null if the listener has not run by then.
        return result[0];
    }

    /**
     * A one-page document (as a web view's adapter would give), whose writing may fail.
     */
    private static class PageAdapter extends PrintDocumentAdapter {
        /**
         * When false, onWrite reports failure without writing.
         */
        private final boolean writes;

        PageAdapter(boolean writes) {
            this.writes = writes;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                             LayoutResultCallback callback, Bundle extras) {
            // Passing true marks the content as changed, so onWrite is called next.
            callback.onLayoutFinished(new PrintDocumentInfo.Builder("mail").setPageCount(1).build(), true);
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                            WriteResultCallback callback) {
            if (!writes) {
                // Fails before touching the destination descriptor.
                callback.onWriteFailed("no space");
                return;
            }
            try (FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                out.write("%PDF-1.4".getBytes(StandardCharsets.US_ASCII));
                // ALL_PAGES reports the whole one-page document as written.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            } catch (IOException e) {
                // An I/O error becomes the failure reason.
                callback.onWriteFailed(e.getMessage());
            }
        }
    }
}
