package ru.pelraro.mailbox.content;

/**
 * An attachment of a message being written, named by its part id or content id.
 */
public interface MailAttacheEntry {

    /**
     * Where the attached file comes from.
     */
    enum SourceType {
        LOCAL, REMOTE, CLOUD
    }

    String getPartId();

    /**
     * The MIME Content-ID by which an HTML body refers to an inline part.
     */
    String getCid();
}
