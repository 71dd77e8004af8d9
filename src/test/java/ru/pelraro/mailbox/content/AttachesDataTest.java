/*
 * Tests attachment handling in CommonDataManager through its callback API. saveAttaches copies a
 * stored attachment into the storage folder only when there is room for it. refreshAttachLinks
 * fetches the linked files of a link group from the stub server. saveToCloud sends a download link
 * to that server. Each callback writes a one-slot array, and waitFor polls until the slot is
 * non-null, so the asserts run only after the asynchronous work has reported.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import mailserver.AttachHandlers;
import ru.pelraro.AttachStorage;
import ru.pelraro.StubMailbox;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AttachesDataTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aStoredAttachmentIsSavedIntoTheFolderOnlyWhenItHasTheSpace() throws Exception {
        // The source file holds "quarterly", nine bytes, matching the file_size of the first
        // attach row.
        File source = File.createTempFile("report", ".txt");
        Files.write(source.toPath(), "quarterly".getBytes(StandardCharsets.UTF_8));
        Dao<MailMessageContent, Integer> contents = MailContentProvider.getDao(context, MailMessageContent.class);
        // Both attach rows point at message_content 1, the content row inserted here.
        contents.executeRaw("INSERT INTO mail_message_content (id, account) VALUES ('m1', 'a@example.org')");
        contents.executeRaw("INSERT INTO attach (message_content, disposition, name, file_size, download_link) VALUES (1, 'ATTACHMENT', 'report.txt', 9, ?)",
                source.toURI().toString());
        // A file size of Long.MAX_VALUE is more than any folder can hold, so saving this
        // attachment must be refused.
        contents.executeRaw("INSERT INTO attach (message_content, disposition, name, file_size, download_link) VALUES (1, 'ATTACHMENT', 'huge.iso', ?, ?)",
                String.valueOf(Long.MAX_VALUE), source.toURI().toString());
        // The ATTACHMENT list is taken in insertion order, so subList(0, 1) is report.txt and
        // subList(1, 2) is huge.iso.
        List<Attach> attaches = contents.queryForAll().get(0).getAttachList(Attach.Disposition.ATTACHMENT);
        File folder = AttachStorage.getInstance(context).getStorageDirectory();

        final Object[] saved = new Object[1];
        save(attaches.subList(0, 1), folder, saved);
        // The success map is keyed by attachment name and points at the copy, whose bytes must
        // equal the source.
        assertEquals("quarterly", new String(Files.readAllBytes(((Map<String, File>) saved[0]).get("report.txt").toPath()),
                StandardCharsets.UTF_8));

        final Object[] refused = new Object[1];
        save(attaches.subList(1, 2), folder, refused);
        assertEquals("error", refused[0]);
        // The refused save reports an error and leaves no file, not even a partial one, in the
        // folder.
        assertFalse(new File(folder, "huge.iso").exists());
    }

    @Test
    public void linkedFilesComeFromTheServerAndCloudSavesReachIt() throws Exception {
        StubMailbox mailbox = new StubMailbox(context);
        // Link group g1 on the server holds one 4096-byte PDF with a download URL on the stub
        // server.
        mailbox.account.linkGroups.put("g1", Collections.singletonList(
                new AttachHandlers.Link("f1", "plan.pdf", 4096, "application/pdf", mailbox.server.getUrl() + "/files/f1")));
        Dao<MailMessageContent, Integer> contents = MailContentProvider.getDao(context, MailMessageContent.class);
        // The content row names g1 as its link group, which is what refreshAttachLinks asks the
        // server for.
        contents.executeRaw("INSERT INTO mail_message_content (id, account, attach_link_group_id) VALUES ('m1', ?, 'g1')", StubMailbox.LOGIN);
        final Object[] links = new Object[1];

        // The first argument is passed as null.
        CommonDataManager.from(context).refreshAttachLinks(null, contents.queryForAll().get(0),
                new DataManager.Callback<DataManager.RefreshAttachLinksListener>() {
                    @Override
                    public void handle(DataManager.Call<DataManager.RefreshAttachLinksListener> call) {
                        call.call(new DataManager.RefreshAttachLinksListener() {
                            @Override
                            public void onSuccess(List<AttachLink> linkAttaches) {
                                links[0] = linkAttaches;
                            }

                            @Override
                            public void onError() {
                                links[0] = "error";
                            }
                        });
                    }
                });
        waitFor(links);
        AttachLink link = ((List<AttachLink>) links[0]).get(0);
        // File id, name and size are compared in one list so a mismatch shows all three.
        assertEquals(Arrays.asList("f1", "plan.pdf", 4096L), Arrays.<Object>asList(link.getFileId(), link.getFullName(), link.getFileSizeInBytes()));

        final Object[] done = new Object[1];
        CommonDataManager.from(context).saveToCloud(Collections.singletonList(link.getDownloadLink()),
                new ru.pelraro.mailbox.cmd.CommandCompleteListener() {
                    @Override
                    public void onCommandComplete(ru.pelraro.mailbox.cmd.Command command) {
                        // The command result fills the slot, so waitFor assumes that result is
                        // non-null once the command completes.
                        done[0] = command.getResult();
                    }
                });
        waitFor(done);
        // The stub is stopped before reading its cloud list.
        mailbox.stop();
        assertEquals(Collections.singletonList(link.getDownloadLink()), mailbox.account.cloud);
    }

    /**
     * Runs saveAttaches into the folder's absolute path and blocks until the callback has filled
     * the slot with either the file map or "error".
     */
    private void save(List<Attach> attaches, File folder, final Object[] result) throws Exception {
        CommonDataManager.from(context).saveAttaches(attaches, folder.getAbsolutePath(),
                new DataManager.Callback<DataManager.SaveAttachesListener>() {
                    @Override
                    public void handle(DataManager.Call<DataManager.SaveAttachesListener> call) {
                        call.call(new DataManager.SaveAttachesListener() {
                            @Override
                            public void onSuccess(Map<String, File> files) {
                                result[0] = files;
                            }

                            @Override
                            public void onError() {
                                result[0] = "error";
                            }
                        });
                    }
                });
        waitFor(result);
    }

    /**
     * Relies on the callbacks setting the slot to a non-null value on both success and error.
     */
    private static void waitFor(final Object[] result) throws Exception {
        StubMailbox.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
    }
}
