/*
 * Drives a PrintDocumentAdapter's callbacks itself to write a PDF. The steps are onStart, then
 * onLayout with fixed A4 attributes, and once layout finishes, opening the file and onWrite for
 * all pages. Each outcome shown (layout failed, open failed, write finished or failed) ends in
 * exactly one finish call. finish calls onFinish and then hands the listener the file, or null on
 * failure. Work continues in the adapter's callbacks, so writePdf returns before the file exists.
 */
package ru.pelraro.util.print;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.IOException;

import ru.pelraro.util.log.Log;

/**
 * Writes the document of a print adapter (a rendered mail) into a PDF file, without the system print dialog.
 */
public class PrintHelper {

    private static final Log LOG = Log.getLog(PrintHelper.class);

    /**
     * Told once the file is written, or with null when it could not be.
     */
    public interface Listener {
        void onWritten(File file);
    }

    private final Context mContext;
    private final PrintDocumentAdapter mAdapter;

    public PrintHelper(Context context, PrintDocumentAdapter adapter) {
        mContext = context;
        mAdapter = adapter;
    }

    public void writePdf(final File file, final Listener listener) {
        // A4 at 300 dpi, in color, with no minimum margins.
        final PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .build();
        mAdapter.onStart();
        // A null first argument marks this as the first layout with no old attributes. The
        // cancellation signal is never triggered.
        mAdapter.onLayout(null, attributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                // The layout info is not read; writing starts only from this callback, so it
                // always follows a completed layout.
                write(file, listener);
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                finish(null, listener);
            }
        }, new Bundle());
    }

    private void write(final File file, final Listener listener) {
        final ParcelFileDescriptor descriptor;
        try {
            // TRUNCATE clears an existing file of the same name, so no bytes of an older, longer
            // PDF stay behind.
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE
                    | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
        } catch (IOException e) {
            LOG.e("Cannot open " + file, e);
            finish(null, listener);
            return;
        }
        mAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        // The descriptor is closed before the listener hears of the file, so the
                        // file is complete when reported.
                        close(descriptor);
                        finish(file, listener);
                    }

                    @Override
                    public void onWriteFailed(CharSequence error) {
                        close(descriptor);
                        finish(null, listener);
                    }
                });
    }

    /**
     * Close failures are only logged; they do not change the outcome already decided.
     */
    private static void close(ParcelFileDescriptor descriptor) {
        try {
            descriptor.close();
        } catch (IOException e) {
            LOG.w("Cannot close the PDF file", e);
        }
    }

    private void finish(File file, Listener listener) {
        // The adapter is finished before the listener runs, on success and failure alike.
        mAdapter.onFinish();
        listener.onWritten(file);
    }
}
