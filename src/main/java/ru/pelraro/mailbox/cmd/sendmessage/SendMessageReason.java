package ru.pelraro.mailbox.cmd.sendmessage;

/**
 * Why the message goes to the server: to be sent (NEW_MAIL) or to be kept as a draft (DRAFT).
 */
public enum SendMessageReason {
    NEW_MAIL, DRAFT
}
