/*
 * Merges a folder list into the database with a command that returns the folders it changed. A
 * successful result from that command becomes a new container list for the callback command. The
 * callback's current folder is removed from that list before it is handed back.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

import ru.pelraro.mailbox.cmd.database.MergeChunkToDb;
import ru.pelraro.mailbox.cmd.database.MergeFoldersGetChanged;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.Identifier;
import ru.pelraro.mailbox.content.MailBoxFolder;

public class FoldersChangeHandler<T extends Identifier<String>> {

    private final Context context;
    private final String account;
    /**
     * Read for its current folder and given the filtered list of changed folders.
     */
    private final MailItemsCommand<T> callback;

    public FoldersChangeHandler(Context context, String account, MailItemsCommand<T> callback) {
        this.context = context;
        this.account = account;
        this.callback = callback;
    }

    public MergeChunkToDb<? extends MergeChunkToDb.Params<MailBoxFolder>, ?, Integer> createMergeCommand(List<MailBoxFolder> items) {
        return new MergeFoldersGetChanged(context, new MergeChunkToDb.Params<MailBoxFolder>(items, account));
    }

    @SuppressWarnings("unchecked")
    public <V> void onCommandResult(Command<?, V> command, V result) {
        if (isFoldersChanged(command, result)) {
            List<MailBoxFolder> modifiedFolders = ((AsyncDbHandler.CommonResponse<MailBoxFolder, ?>) result).getList();
            // Filters the response's own list in place, comparing each folder with
            // MailBoxFolder.equals.
            removeCurrentFolder(modifiedFolders, callback.getContainer());
            callback.setContainers(modifiedFolders);
        }
    }

    private <V> boolean isFoldersChanged(Command<?, V> command, V result) {
        // Any other command, a null result or a failed response leaves the containers untouched.
        return command instanceof MergeFoldersGetChanged && result != null && !((AsyncDbHandler.CommonResponse) result).isFailed();
    }

    private void removeCurrentFolder(List<MailBoxFolder> receivedFolders, final MailBoxFolder currentFolder) {
        CollectionUtils.filter(receivedFolders, new Predicate<MailBoxFolder>() {
            @Override
            public boolean evaluate(MailBoxFolder mailBoxFolder) {
                return !mailBoxFolder.equals(currentFolder);
            }
        });
    }
}
