package ru.pelraro.mailbox.content;

/**
 * Work that reaches data and may find it out of reach.
 */
public interface AccessibilityAction {

    /**
     * Throws AccessibilityException when the data is out of reach at this moment.
     */
    void access(AccessCallBackHolder accessCallBack) throws AccessibilityException;
}
