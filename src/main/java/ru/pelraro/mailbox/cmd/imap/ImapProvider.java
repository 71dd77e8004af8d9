package ru.pelraro.mailbox.cmd.imap;

/**
 * The IMAP provider (mail service) an IMAP account signs in to.
 */
public class ImapProvider {
}
