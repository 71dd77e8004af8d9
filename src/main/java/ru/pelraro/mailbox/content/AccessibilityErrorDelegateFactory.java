package ru.pelraro.mailbox.content;

/**
 * Gives the delegate that resolves access errors for its owner.
 */
public interface AccessibilityErrorDelegateFactory {

    /**
     * BaseAccessEvent calls this once for each access error it passes on.
     */
    AccessibilityErrorDelegate createDelegate();
}
