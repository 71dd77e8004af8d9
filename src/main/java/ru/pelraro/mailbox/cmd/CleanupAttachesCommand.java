/*
 * Runs a chain of child commands over the attachment files from AttachesData, and each finished
 * step adds the next one in onExecuteCommand. After LoadAttachesCommand, the files are collected
 * and split into .nomedia markers and other, pending files. Pending files lead to a database load
 * of all attaches, then SaveAttachesCommand with a FileDeleter over attachFiles. The .nomedia
 * markers are removed last by DeleteNomediaCommand. The result starts as NOT_EXECUTED and becomes
 * OK after the last step, or ERROR when collection yields null or the database load fails.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.attaches.AttachesData;
import ru.pelraro.mailbox.cmd.database.LoadAllAttachesFromDbCmd;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.AsyncDbHandler;

public class CleanupAttachesCommand extends CommandGroup {

    private final Context context;

    /**
     * Collected files other than .nomedia markers; they are passed to SaveAttachesCommand once
     * attaches are loaded from the database.
     */
    private final Set<File> pendingFiles;

    /**
     * Collected .nomedia files, deleted in the final step only when this set is non-empty.
     */
    private final Set<File> nomediaFiles;

    private final Set<File> attachFiles;

    public CleanupAttachesCommand(Context context, AttachesData attachesData) {
        setResult(new CommandStatus.NOT_EXECUTED());
        this.context = context;
        pendingFiles = new HashSet<>();
        nomediaFiles = new HashSet<>();
        attachFiles = attachesData.getFiles();
        addCommand(new LoadAttachesCommand(attachesData.getLoadParams()));
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext cmdContext) {
        // The child runs first through super so its result is available to choose the next step;
        // commands not matched below add nothing and leave the status unchanged.
        R result = super.onExecuteCommand(command, cmdContext);
        if (command instanceof LoadAttachesCommand) {
            addCommand(new CollectFilesCommand(attachFiles));
        } else if (command instanceof CollectFilesCommand) {
            onFilesCollected((Collection<File>) result);
        } else if (command instanceof LoadAllAttachesFromDbCmd) {
            onAttachesLoaded((AsyncDbHandler.CommonResponse) result);
        } else if (command instanceof SaveAttachesCommand) {
            finishOrCleanup();
        } else if (command instanceof DeleteNomediaCommand) {
            finishSuccessfully();
        }
        return result;
    }

    private void onFilesCollected(Collection<File> collectedFiles) {
        if (collectedFiles == null) {
            finishWithError();
        } else {
            for (File file : collectedFiles) {
                // The name must match exactly: a file called .NOMEDIA or foo.nomedia goes to
                // pendingFiles.
                if (file.getName().equals(".nomedia")) {
                    nomediaFiles.add(file);
                } else {
                    pendingFiles.add(file);
                }
            }
            // With nothing pending the database steps are skipped, so a folder holding only
            // .nomedia goes straight to its deletion.
            if (pendingFiles.size() != 0) {
                addCommand(new LoadAllAttachesFromDbCmd(context));
            } else {
                finishOrCleanup();
            }
        }
    }

    private void onAttachesLoaded(AsyncDbHandler.CommonResponse commonResponse) {
        if (!commonResponse.isFailed()) {
            SaveAttachesCommand.SaveAttachesParams saveAttachesParams =
                    new SaveAttachesCommand.SaveAttachesParams(new FileDeleter(attachFiles),
                            (List) commonResponse.getObj(),
                            pendingFiles);
            addCommand(new SaveAttachesCommand(context, saveAttachesParams));
        } else {
            finishWithError();
        }
    }

    private void deleteNomediaFiles() {
        DeleteNomediaCommand.DeleteNomediaParams deleteParams =
                new DeleteNomediaCommand.DeleteNomediaParams(new FileDeleter(attachFiles), nomediaFiles);
        addCommand(new DeleteNomediaCommand(deleteParams));
    }

    private void finishOrCleanup() {
        if (nomediaFiles.size() != 0) {
            deleteNomediaFiles();
        } else {
            finishSuccessfully();
        }
    }

    private void finishSuccessfully() {
        setResult(new CommandStatus.OK());
    }

    private void finishWithError() {
        setResult(new CommandStatus.ERROR());
    }

}
