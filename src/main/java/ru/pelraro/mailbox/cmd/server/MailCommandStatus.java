/*
 * Error statuses specific to mail requests, each a plain subtype of the generic ERROR so callers
 * can tell them apart by class.
 */
package ru.pelraro.mailbox.cmd.server;

/**
 * Failures of mail requests.
 */
public class MailCommandStatus {

    public static class ERROR_FOLDER_NOT_EXIST<T> extends CommandStatus.ERROR<T> {
    }

    public static class IMAP_ACTIVATION_NOT_READY<T> extends CommandStatus.ERROR<T> {
    }

    public static class MESSAGE_NOT_EXIST<T> extends CommandStatus.ERROR<T> {
    }
}
