package ru.pelraro.mailbox.content;

/**
 * An entity with an id of its own (a server id, a folder id or a database id).
 */
public interface Identifier<ID> {

    ID getId();

    /**
     * Changes what getId returns; for MailBoxFolder this is the server folder id, not the database
     * key.
     */
    void setId(ID id);
}
