/*
 * Makes the account's stored folders match the list the server sent. The stored folders are loaded
 * once, and each received folder is matched by id: it is either created with the account set, or
 * updated in place. Stored folders left unmatched are deleted. merge also collects the new folders
 * and those whose message or unread count differs, then notifies observers of the account's folder
 * URI. request drops that list and answers with the number of folders received.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;
import android.net.Uri;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Makes the account's stored folders the ones the server sent: new folders are added, known ones take the
 * server's name and counters (and its marks where it sent them), the others are deleted. The response counts
 * the folders written.
 */
public class MergeFolders extends MergeChunkToDb<MergeChunkToDb.Params<MailBoxFolder>, MailBoxFolder, Integer> {

    public MergeFolders(Context context, Params<MailBoxFolder> params) {
        super(context, MailBoxFolder.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> request(Dao<MailBoxFolder, Integer> dao) throws SQLException {
        merge(dao);
        // The count is the size of the received list, not the number of rows created or updated.
        return new AsyncDbHandler.CommonResponse<>(getParams().getItems().size());
    }

    /**
     * Merges and returns the stored folders that are new or whose counters changed.
     */
    List<MailBoxFolder> merge(Dao<MailBoxFolder, Integer> dao) throws SQLException {
        List<MailBoxFolder> stored = dao.queryBuilder().where()
                .eq(MailBoxFolder.COL_NAME_ACCOUNT, new SelectArg(getParams().getAccount())).query();
        List<MailBoxFolder> changed = new ArrayList<>();
        for (MailBoxFolder received : getParams().getItems()) {
            // Linear search through the stored list, so the merge costs up to stored × received
            // comparisons.
            MailBoxFolder folder = find(stored, received.getId());
            if (folder == null) {
                folder = new MailBoxFolder(received);
                folder.setAccountName(getParams().getAccount());
                dao.create(folder);
                changed.add(folder);
                continue;
            }
            // Removing the match leaves in stored only folders the server no longer has, which the
            // delete below removes. For example, stored ids 1, 2, 3 and received 2, 3, 4 create 4,
            // update 2 and 3, and delete 1.
            stored.remove(folder);
            // Checked before the setters overwrite the stored counts; a rename or access change
            // alone does not put the folder in the changed list.
            if (folder.getMessagesCount() != received.getMessagesCount()
                    || folder.getUnreadMessagesCount() != received.getUnreadMessagesCount()) {
                changed.add(folder);
            }
            folder.setName(received.getName());
            folder.setMessagesCount(received.getMessagesCount());
            folder.setUnreadMessagesCount(received.getUnreadMessagesCount());
            folder.setAccessRestricted(received.isAccessRestricted());
            // A zero modification time or a null last message id from the server keeps the stored
            // value rather than clearing it.
            if (received.getServerLastModified() != 0) {
                folder.setServerLastModified(received.getServerLastModified());
            }
            if (received.getServerLastMessageId() != null) {
                folder.setServerLastMessageId(received.getServerLastMessageId());
            }
            dao.update(folder);
        }
        dao.delete(stored);
        // Notified after every merge, even when no folder was created, changed or deleted.
        CommonDataManager.from(getContext()).notifyResourceChanged(
                Uri.parse("content://" + MailContentProvider.AUTHORITY + "/folder/" + getParams().getAccount()));
        return changed;
    }

    private static MailBoxFolder find(List<MailBoxFolder> folders, Long id) {
        for (MailBoxFolder folder : folders) {
            if (folder.getId().equals(id)) {
                return folder;
            }
        }
        return null;
    }
}
