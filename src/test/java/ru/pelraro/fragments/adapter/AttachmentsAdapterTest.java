/*
 * Shows that the attachments adapter lists a stored message's regular files followed by its money
 * transfers. Rows are inserted straight into the content tables with raw SQL and the message is
 * read back through the DAO. Items of disposition ATTACHMENT are then merged with the converted
 * transfers, and each position is bound by hand to check the text and visibility of the views.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.my.mail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MoneyToViewModelConverter;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AttachmentsAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void showsAStoredMessagesFilesWithNameAndSizeThenItsTransfers() throws Exception {
        Dao<MailMessageContent, Integer> contents = MailContentProvider.getDao(context, MailMessageContent.class);
        // The content row declares two attachments, and the attach rows below point at
        // message_content 1.
        contents.executeRaw("INSERT INTO mail_message_content (id, account, attach_count) VALUES ('m1', 'a@example.org', 2)");
        contents.executeRaw("INSERT INTO attach (message_content, disposition, name, file_size) VALUES (1, 'ATTACHMENT', 'report.pdf', 2048)");
        // An inline file, which getAttachList(ATTACHMENT) leaves out of the adapter's items.
        contents.executeRaw("INSERT INTO attach (message_content, disposition, name, file_size) VALUES (1, 'INLINE', 'logo.png', 100)");
        // A canceled transfer, used to check the state text and the hidden cancel control.
        contents.executeRaw("INSERT INTO attach_money (message_content, transaction_id, state) VALUES (1, 't1', 'CANCELED')");
        MailMessageContent content = contents.queryForAll().get(0);

        List<Object> items = new ArrayList<Object>(content.getAttachList(Attach.Disposition.ATTACHMENT));
        items.addAll(MoneyToViewModelConverter.convert(content.getAttachMoney()));
        AttachmentsAdapter adapter = new AttachmentsAdapter(context, items, "a@example.org", null, null);

        // Two items: report.pdf and the one transfer; logo.png is left out as inline.
        assertEquals(2, adapter.getItemCount());
        RecyclerView.ViewHolder file = bind(adapter, 0);
        assertEquals("report.pdf", ((TextView) file.itemView.findViewById(R.id.attachment_name)).getText().toString());
        // 2048 bytes is shown as 2048 / 1024 = 2.0 kB.
        assertEquals("2.0 kB", ((TextView) file.itemView.findViewById(R.id.attachment_size)).getText().toString());
        RecyclerView.ViewHolder money = bind(adapter, 1);
        assertEquals(context.getString(R.string.attach_money_canceled),
                ((TextView) money.itemView.findViewById(R.id.attachment_money_state)).getText().toString());
        // A canceled transfer offers no cancel control.
        assertEquals(View.GONE, money.itemView.findViewById(R.id.attachment_money_cancel).getVisibility());
    }

    /**
     * Creates a holder of the view type the adapter reports for the position, using a throwaway
     * FrameLayout as parent, and binds it as a RecyclerView would.
     */
    private RecyclerView.ViewHolder bind(AttachmentsAdapter adapter, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }
}
