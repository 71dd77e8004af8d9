package ru.pelraro.mailbox.content;

/**
 * Lets a visitor look at the pending access events it holds.
 */
public interface AccessStateVisitorAcceptor {

    /**
     * Looks at pending access events.
     */
    interface Visitor {
    }

    /**
     * Passes the visitor over the access events this holder still keeps.
     */
    void acceptVisitor(Visitor visitor);
}
