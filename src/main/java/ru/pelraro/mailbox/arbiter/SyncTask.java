package ru.pelraro.mailbox.arbiter;

/**
 * Marks the arbiter's sync work; reuse policies of sync commands are keyed by it.
 */
public interface SyncTask {
}
