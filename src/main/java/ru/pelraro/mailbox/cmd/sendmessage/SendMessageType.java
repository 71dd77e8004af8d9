package ru.pelraro.mailbox.cmd.sendmessage;

/**
 * What kind of message is written: a new mail, an answer to one, a forward, a redirect or a saved draft.
 */
public enum SendMessageType {
    NEW_MAIL, REPLY, REPLY_ALL, SMART_REPLY, FORWARD, REDIRECT, DRAFT
}
