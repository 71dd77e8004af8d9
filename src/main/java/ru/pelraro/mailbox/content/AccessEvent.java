/*
 * Combines the callback, action, error-delegate and detach roles into one interface.
 */
package ru.pelraro.mailbox.content;

public interface AccessEvent<T> extends AccessCallBack, AccessibilityAction, AccessibilityErrorDelegate, Detachable<T> {
}
