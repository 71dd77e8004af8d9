package ru.pelraro.mailbox.content;

/**
 * An access event that is handed from one screen to the next in the Intent that opens it.
 */
public abstract class TransitionAccessEvent<T, C> extends BaseAccessEvent<T, C> {

    private static final long serialVersionUID = 1L;

    protected TransitionAccessEvent(T owner, Recoverable recoverable) {
        super(owner, recoverable);
    }
}
