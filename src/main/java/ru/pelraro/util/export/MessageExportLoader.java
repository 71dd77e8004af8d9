package ru.pelraro.util.export;

import android.content.Context;
import android.support.v4.content.Loader;

import com.my.mail.R;

import java.io.File;

import ru.pelraro.AttachStorage;
import ru.pelraro.util.print.PrintHelper;

/**
 * Saves the rendered mail as a PDF named after its subject in the attachments' storage folder; its result is the
 * text that tells where the file went (or that it could not be saved).
 */
public class MessageExportLoader extends Loader<String> {

    private final PrintHelper mPrintHelper;
    private final String mSubject;
    /**
     * Kept so a restart delivers the earlier text again instead of writing the PDF once more.
     */
    private String mResult;

    public MessageExportLoader(Context context, PrintHelper printHelper, String subject) {
        super(context);
        mPrintHelper = printHelper;
        mSubject = subject;
    }

    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        } else if (mPrintHelper != null) {
            File file = new File(AttachStorage.getInstance(getContext()).getDirectory(),
                    mSubject.replaceAll("[\\\\/:*?\"<>|]", "_") + ".pdf");
            mPrintHelper.writePdf(file, new PrintHelper.Listener() {
                @Override
                public void onWritten(File file) {
                    mResult = file != null ? getContext().getString(R.string.mail_saved_as_pdf, file.getAbsolutePath())
                            : getContext().getString(R.string.mail_not_saved_as_pdf);
                    deliverResult(mResult);
                }
            });
        }
    }
}
