package ru.pelraro.mailbox.content;

/**
 * Is told how an attempt to reach data ended: reached, refused, or given up.
 */
public interface AccessCallBack {

    /**
     * Access was reached, so the waiting work may go on.
     */
    void onAccessed();

    /**
     * Access was refused, as opposed to given up on by the resolver.
     */
    void onAccessDenied();

    /**
     * True if the cancellation was handled.
     */
    boolean onCancelled();
}
