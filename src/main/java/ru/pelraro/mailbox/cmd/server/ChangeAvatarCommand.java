/*
 * Sends the image at a file path to the avatar path as a Base64 form field, and reports progress
 * in just two steps around the whole request: 0 of the file's size before it, and size of size
 * after an OK. The avatar field names Params.getEncodedImage as its getter, which is where the
 * file is read and encoded. Failed answers go through a custom delegate that turns the server's
 * 400 reasons into ChangeAvatarError values before falling back to the default error handling.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.ProgressListenerHolder;
import ru.pelraro.mailbox.content.ChangeAvatarError;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Uploads an image file as the account's new avatar, telling the progress holder when the upload starts and
 * when the server took it. An image the server refuses ends in an ERROR carrying its {@link ChangeAvatarError}.
 */
@UrlPath(path = {"api", "v1", "user", "avatar"})
@Authorization(type = "MPOP", handler = MailAuthorization.MpopHandler.class)
public class ChangeAvatarCommand extends ServerCommandBase<ChangeAvatarCommand.Params, Void> {

    // May be null; notifyProgress then skips every update.
    private final ProgressListenerHolder<Progress> mProgressListenerHolder;

    public ChangeAvatarCommand(Context context, Params params, ProgressListenerHolder<Progress> progressListenerHolder) {
        super(context, params);
        mProgressListenerHolder = progressListenerHolder;
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        // File.length is 0 for a missing file, so such a file reports 0 of 0 before the request.
        long size = new File(getParams().getFilePath()).length();
        notifyProgress(0, size);
        CommandStatus<?> status = super.onExecute(context);
        // There is no final update on failure: a listener sees 0 of size and then nothing, so the
        // returned status is what ends the upload.
        if (CommandStatusUtils.statusOK(status)) {
            notifyProgress(size, size);
        }
        return status;
    }

    private void notifyProgress(long uploaded, long total) {
        if (mProgressListenerHolder != null) {
            mProgressListenerHolder.updateProgress(new Progress(uploaded, total));
        }
    }

    @Override
    protected NetworkCommand.Delegate getCustomDelegate() {
        return new Delegate() {
            @Override
            protected CommandStatus<?> onError(Response response) {
                try {
                    JSONObject answer = new JSONObject(response.getResponseString());
                    // optString gives an empty string for a missing key, so an answer without
                    // status or body falls through to super.onError instead of throwing.
                    if ("400".equals(answer.optString("status"))) {
                        String reason = answer.optString("body");
                        // Only these three reasons map to a ChangeAvatarError; any other 400
                        // reason also goes to the default handling.
                        if ("photo_too_small".equals(reason)) {
                            return new CommandStatus.ERROR<>(ChangeAvatarError.PHOTO_TOO_SMALL);
                        } else if ("unknown_format".equals(reason)) {
                            return new CommandStatus.ERROR<>(ChangeAvatarError.UNKNOWN_FORMAT);
                        } else if ("image_size_limit_exceeded".equals(reason)) {
                            return new CommandStatus.ERROR<>(ChangeAvatarError.AVATAR_IMAGE_SIZE_LIMIT_EXCEEDED);
                        }
                    }
                } catch (JSONException e) {
                    // not an answer of the server's form
                }
                return super.onError(response);
            }
        };
    }

    @Override
    protected Void onPostExecuteRequest(Response response) {
        return null;
    }

    public static class Params extends MailboxParams {
        @Param(method = HttpMethod.POST, name = "avatar", getter = "getEncodedImage", optional = true)
        private final String mFilePath;

        public Params(MailboxContext mailboxContext, String filePath) {
            super(mailboxContext);
            mFilePath = filePath;
        }

        public String getFilePath() {
            return mFilePath;
        }

        /**
         * The image file's bytes in Base64, or null when it can't be read (the server then refuses the change).
         */
        String getEncodedImage() {
            try (InputStream in = new FileInputStream(mFilePath)) {
                // The buffer is sized from the file's length at this moment. The loop reads until
                // the buffer is full or read returns -1 at end of file, and only the bytes read
                // are encoded, so a file that shrank gives a shorter image rather than trailing
                // zeros.
                byte[] bytes = new byte[(int) new File(mFilePath).length()];
                int read = 0;
                for (int n; read < bytes.length && (n = in.read(bytes, read, bytes.length - read)) > 0; ) {
                    read += n;
                }
                return Base64.encodeToString(bytes, 0, read, Base64.NO_WRAP);
            } catch (IOException e) {
                // Any read failure, a missing file included, gives null for the optional avatar
                // field.
                return null;
            }
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o) && Objects.equals(mFilePath, ((Params) o).mFilePath);
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + Objects.hashCode(mFilePath);
        }
    }

    /**
     * How much of the image went up so far.
     */
    public static class Progress {
        private final long mUploaded;
        private final long mTotal;

        public Progress(long uploaded, long total) {
            mUploaded = uploaded;
            mTotal = total;
        }

        public long getUploaded() {
            return mUploaded;
        }

        public long getTotal() {
            return mTotal;
        }
    }
}
