package ru.pelraro;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.Locator;

/**
 * Where the app keeps its files: the shared storage folder (attachments, logs) and the private files folder.
 * MailApplication registers the one instance in its Locator.
 */
public class AttachStorage {
    private final Context context;

    public AttachStorage(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AttachStorage getInstance(Context context) {
        return Locator.from(context).locate(AttachStorage.class);
    }

    public File getDirectory() {
        File external = context.getExternalFilesDir(null);
        // The external files folder is null while shared storage is unavailable, so everything
        // then goes under the private files folder.
        return external != null ? external : getFilesDir();
    }

    public File getAttachDirectory() {
        return new File(getDirectory(), "attaches");
    }

    /**
     * The folder where a read message's attachments of the account are downloaded to be opened or shared.
     */
    public File getAttachesDirectory(String account) {
        // String.valueOf turns a null account into the text "null", so even a null account gets a
        // folder; the name goes through FileUtils.safeFileName.
        return new File(getAttachDirectory(), FileUtils.safeFileName(String.valueOf(account)));
    }

    /**
     * The folder where the user's saved attachments go.
     */
    public File getStorageDirectory() {
        return new File(getDirectory(), Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Whether the attachment folder already holds a file under this path.
     */
    public boolean hasFile(String path) {
        // The path is taken relative to the attachment folder; a null path counts as no file.
        return path != null && new File(getAttachDirectory(), path).isFile();
    }

    /**
     * The folder for the copies of an account's attachments being sent, or null for no account.
     */
    public File getTempDir(String login) {
        // The login is used as the folder name as it stands.
        return login == null ? null : new File(new File(getDirectory(), "temp"), login);
    }

    public File getFilesDir() {
        return context.getFilesDir();
    }
}
