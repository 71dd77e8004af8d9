/*
 * Runs the two attachment file commands against a fresh database and the real temp folder of one
 * account. setUp inserts one send_message_persist_params row, which attach rows reference by id 1,
 * and resolves the account's temp folder. Each test writes files, inserts attach rows and runs one
 * command through the shared arbiter, waiting for its result.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.net.Uri;

import com.j256.ormlite.dao.Dao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pelraro.AttachStorage;
import ru.pelraro.attaches.AttachesData;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.database.CopyRemoteAttachesCmd;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.AttachPersistInfo;
import ru.pelraro.mailbox.content.MailContentProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The files of the attachments of messages being sent: copies into the account's temp folder and the cleanup.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachesFilesTest {

    private static final String USER = "user@example.org";

    private Context context;
    private Dao<AttachPersistInfo, Integer> attaches;
    private File temp;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        attaches = MailContentProvider.getDao(context, AttachPersistInfo.class);
        // In the fresh database of each test this row gets id 1, the id that attach() hard-codes.
        attaches.executeRaw("INSERT INTO send_message_persist_params (login) VALUES (?)", USER);
        // Copies land here, and the cleanup compares this folder's contents with the attach rows.
        temp = AttachStorage.getInstance(context).getTempDir(USER);
    }

    @Test
    public void cleanupRemovesTheFilesTheDatabaseNoLongerKnows() throws Exception {
        File known = write(new File(temp, "known.txt"), "kept");
        // Neither this file nor the .nomedia beside it has an attach row, so both are expected to
        // go, and their old folder with them.
        File stale = write(new File(temp, "old/stale.txt"), "gone");
        File nomedia = write(new File(temp, "old/.nomedia"), "");
        attach("LOCAL", null, Uri.fromFile(known).toString());

        // The cleanup is given the folder above temp, not temp itself.
        Object result = run(new CleanupAttachesCommand(context, new AttachesData(Collections.singleton(temp.getParentFile()))));

        // The result is used as the assert message, so a failure shows the status returned.
        assertTrue(String.valueOf(result), result instanceof CommandStatus.OK);
        assertTrue(known.exists());
        assertFalse(stale.exists());
        assertFalse(nomedia.exists());
        assertFalse(stale.getParentFile().exists());
    }

    @Test
    public void copiesLocalAttachesIntoTheTempFolderButNotRemovedOnes() throws Exception {
        File source = write(new File(context.getCacheDir(), "picked.jpg"), "image bytes");
        attach("LOCAL", null, Uri.fromFile(source).toString());
        // Same source but category REMOVED: this row must keep its original URI and get no copy.
        attach("LOCAL", "REMOVED", Uri.fromFile(source).toString());
        List<AttachPersistInfo> list = attaches.queryForAll();

        Object result = run(new CopyRemoteAttachesCmd(list, context));

        assertTrue(String.valueOf(result), result instanceof CommandStatus.OK);
        // Expected copy name: the hash code of file_path "photo.jpg" followed by full_name with ?
        // replaced by _, so "my photo?.jpg" becomes "my photo_.jpg".
        File copy = new File(temp, "photo.jpg".hashCode() + "my photo_.jpg");
        assertEquals("image bytes", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        // The command rewrites the URI on the passed entity in place, pointing it at the copy.
        assertEquals(Uri.fromFile(copy).toString(), list.get(0).getUri());
        assertEquals(Uri.fromFile(source).toString(), list.get(1).getUri());
    }

    private void attach(String sourceType, String category, String uri) throws Exception {
        // file_path and full_name are fixed, so every row yields the same copy name.
        attaches.executeRaw("INSERT INTO attach_persist_info (send_message_persist_params, source_type, category, "
                + "file_path, full_name, uri) VALUES (1, ?, ?, 'photo.jpg', 'my photo?.jpg', ?)", sourceType, category, uri);
    }

    private static File write(File file, String text) throws Exception {
        // Creates missing folders, as with old/ in the cleanup test.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private Object run(Command<?, ?> command) throws Exception {
        // Blocks for up to 20 seconds; a slower command fails the test with a timeout.
        return command.execute(ArbiterFactory.getInstance(context)).get(20, TimeUnit.SECONDS);
    }
}
