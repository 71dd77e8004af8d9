/*
 * Loads a folder's items from the server through a smart load command and, after a folder merge,
 * queues child loads for the folders it holds. onExecuteCommand watches every command it runs:
 * running MergeFoldersGetChanged arms a flag. The next merge result then adds one batch of child
 * commands built from the ids of all current containers. Subclasses supply the smart load, the
 * child commands and the total count.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.pelraro.mailbox.cmd.database.MergeFoldersGetChanged;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.Identifier;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.util.log.Log;

/**
 * Loads a folder's items with the transport's smart load. When the folder merge reported which other folders
 * changed, those folders are loaded too once this one is merged.
 */
public abstract class MailItemsCommand<T extends Identifier<String>> extends CheckNewItemsBase<T, Long, MailBoxFolder> {

    private static final Log LOG = Log.getLog(MailItemsCommand.class);

    /**
     * Set when MergeFoldersGetChanged has run and cleared when its child commands are added, so
     * one merge adds them only once.
     */
    private boolean mChangedFoldersKnown;

    public MailItemsCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        super(context, params, requestInitiator);
    }

    abstract Command<?, ?> createSmartLoadCommand(LoadMailsParams<Long> params, RequestInitiator requestInitiator);

    protected abstract List<Command> createChildCommands(Collection<Long> serverIds, Collection<String> mailServerIds);

    abstract long getTotalCount();

    @Override
    Command<?, ?> createServerLoadCommand(LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        return createSmartLoadCommand(params, requestInitiator);
    }

    @Override
    protected void updateContainerState(MailBoxFolder container, long serverLastModified) {
        container.setServerLastModified(serverLastModified);
    }

    /**
     * Replaces each container by the stored folder of the same id.
     */
    void updateContainers(List<MailBoxFolder> folders) {
        // The order of the containers is kept. A container with no folder of the same id stays as
        // it was, and with duplicate ids the last folder in the list wins.
        List<MailBoxFolder> updated = new ArrayList<>();
        for (MailBoxFolder container : getContainers()) {
            MailBoxFolder replacement = container;
            for (MailBoxFolder folder : folders) {
                if (folder.getId().equals(container.getId())) {
                    replacement = folder;
                }
            }
            updated.add(replacement);
        }
        setContainers(updated);
    }

    @Override
    void onLoadFinished() {
        LOG.d("folder " + getParams().getContainerId() + ": " + getItems().size() + " items received of " + getTotalCount());
    }

    @Override
    protected <V> V onExecuteCommand(Command<?, V> command, CommandContext commandContext) {
        // The command runs first, so its result can be checked as a merge result.
        V result = super.onExecuteCommand(command, commandContext);
        if (command instanceof MergeFoldersGetChanged) {
            mChangedFoldersKnown = true;
        } else if (isMergeResult(command, result) && mChangedFoldersKnown) {
            mChangedFoldersKnown = false;
            List<Long> changed = new ArrayList<>();
            for (MailBoxFolder folder : getContainers()) {
                changed.add(folder.getId());
            }
            // No mail server ids are passed, and the id of every container goes in, not only the
            // ids of folders reported as changed.
            for (Command child : createChildCommands(changed, Collections.<String>emptyList())) {
                addCommand(child);
            }
        }
        return result;
    }
}
