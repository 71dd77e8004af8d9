package ru.pelraro.util.scheduling;

import android.content.Context;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.server.CommandStatus;

/**
 * Work that the {@link JobScheduler} runs: each run makes a fresh command; a status other than OK counts as a
 * failure.
 */
public abstract class Job {
    private final String tag;

    protected Job(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Called for every attempt, retries included, so each attempt runs a new command.
     */
    protected abstract Command<?, CommandStatus<?>> createCommand(Context context);
}
