/*
 * Robolectric tests of three attachment screens. The gallery downloads an image attachment whose
 * link, stored directly in the database, points to a local PNG file, and shows it. A confirmed
 * transfer-cancel dialog hands its result and transaction id to the host fragment, and the server
 * and the local row both end cancelled. The file browser in folder-only mode answers the folder
 * the user opened.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.my.mail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import ru.pelraro.AttachStorage;
import ru.pelraro.MailApplication;
import ru.pelraro.InstallConfiguration;
import ru.pelraro.StubMailbox;
import ru.pelraro.fragments.mailbox.BaseMailFragment;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.ui.attachmentsgallery.AttachPagerAdapter;
import ru.pelraro.ui.attachmentsgallery.AttachmentGalleryActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AttachmentScreensTest {

    /**
     * The application context is shared by every test here; only the second test needs a stub
     * mailbox.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theGalleryDownloadsAnImageAttachmentAndShowsIt() throws Exception {
        // A temporary 4×3 PNG whose size and file URI fill the attachment row, so the download
        // reads this local file.
        File png = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Dao<MailMessageContent, Integer> contents = MailContentProvider.getDao(context, MailMessageContent.class);
        // Raw SQL inserts a content row with only its id and account set. The attach row below
        // refers to it through message_content 1, which getAttachList on the first row then
        // returns.
        contents.executeRaw("INSERT INTO mail_message_content (id, account) VALUES ('m1', 'a@example.org')");
        // The file size goes in as a string argument, and download_link is the file's URI.
        contents.executeRaw("INSERT INTO attach (message_content, disposition, name, file_size, content_type, download_link)"
                + " VALUES (1, 'ATTACHMENT', 'photo.png', ?, 'image/png', ?)", String.valueOf(png.length()), png.toURI().toString());
        // Reads the row back through the ORM so the Attach object carries every stored field.
        Attach attach = contents.queryForAll().get(0).getAttachList().get(0);

        // The gallery receives the attachment wrapped in an AttachHolder under
        // "visible_attachments", plus a sender address under "from".
        Intent intent = new Intent(context, AttachmentGalleryActivity.class)
                .putExtra("visible_attachments", new AttachPagerAdapter.AttachHolder(attach, null, true))
                .putExtra("from", "a@example.org");
        final AttachmentGalleryActivity gallery = Robolectric.buildActivity(AttachmentGalleryActivity.class, intent).setup().get();
        // The preview loads asynchronously, so the test waits until the image view has a drawable.
        StubMailbox.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) gallery.findViewById(R.id.attachment_preview)).getDrawable() != null;
            }
        });

        assertEquals("photo.png", ((TextView) gallery.findViewById(R.id.attachment_name)).getText().toString());
        // A width of 4 shows the drawable was decoded from the temporary 4×3 file.
        assertEquals(4, ((BitmapDrawable) ((ImageView) gallery.findViewById(R.id.attachment_preview)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aConfirmedTransferCancelIsSentToTheServerAndAnsweredWithItsId() throws Exception {
        // The start is settled before the stub mailbox is created, as in the other server tests.
        InstallConfiguration.settleStart((MailApplication) context);
        StubMailbox mailbox = new StubMailbox(context);
        // The server's transaction t1 starts as "active", and a local attach_money row for the
        // login holds the same id.
        mailbox.server.getServices().transactions.put("t1", "active");
        final Dao<AttachMoney, Integer> money = MailContentProvider.getDao(context, AttachMoney.class);
        money.executeRaw("INSERT INTO attach_money (account, transaction_id) VALUES (?, 't1')", StubMailbox.LOGIN);
        AppCompatActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        HostFragment host = new HostFragment();
        // commitNow attaches the host at once, so it exists before the dialog is aimed at it.
        activity.getSupportFragmentManager().beginTransaction().add(host, "mail").commitNow();

        CancelMoneyTransactionDialog dialog = CancelMoneyTransactionDialog.newInstance("t1", "SENT");
        // The dialog reports to this fragment under CANCEL_TRANSACTION, which onRequestResult
        // records.
        dialog.setTarget(host, RequestCode.CANCEL_TRANSACTION);
        activity.getSupportFragmentManager().beginTransaction().add(dialog, "cancel_money").commitNow();
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper so the result has reached the host before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(RequestCode.CANCEL_TRANSACTION, host.code);
        assertEquals(Activity.RESULT_OK, host.resultCode);
        // The result intent carries the cancelled transaction's id under "extra_tr_id".
        assertEquals("t1", host.data.getStringExtra("extra_tr_id"));
        // The local row changes state asynchronously after the server call, so the test polls
        // until it reads CANCELED.
        StubMailbox.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return money.queryForAll().get(0).getState() == AttachMoney.State.CANCELED;
            }
        });
        // The server's record for t1 has been changed from "active" to "cancelled".
        assertEquals("cancelled", mailbox.server.getServices().transactions.get("t1"));
        mailbox.stop();
    }

    @Test
    public void theFileBrowserAnswersTheFolderTheUserWentInto() {
        // The folder is made under the app's storage directory before the browser opens, so it
        // appears in its list.
        File work = new File(AttachStorage.getInstance(context).getStorageDirectory(), "work");
        work.mkdirs();
        // "extra_only_folder" set to true asks the browser to pick a folder rather than a file.
        MailFileBrowserActivity browser = Robolectric.buildActivity(MailFileBrowserActivity.class,
                new Intent().putExtra("extra_only_folder", true)).setup().get();
        ListView list = (ListView) browser.findViewById(R.id.file_browser_list);
        // Clicking row 1 opens the work folder, as the returned path shows.
        shadowOf(list).performItemClick(1);
        // The choose button answers with the folder the browser is showing.
        browser.findViewById(R.id.file_browser_choose).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        // The chosen folder's absolute path comes back under "EXT_FOLDER_FOR_SAVE".
        assertEquals(work.getAbsolutePath(), shadowOf(browser).getResultIntent().getStringExtra("EXT_FOLDER_FOR_SAVE"));
    }

    /**
     * A plain BaseMailActivity subclass used only to host the fragment and the dialog.
     */
    public static class HostActivity extends BaseMailActivity {
    }

    /**
     * Takes the dialog's result as the mail screen does.
     */
    public static class HostFragment extends BaseMailFragment {
        /**
         * These fields hold the last result delivered: null, 0 and null until onRequestResult
         * runs.
         */
        RequestCode code;
        int resultCode;
        Intent data;

        @Override
        public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
            this.code = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }
}
