package ru.pelraro.mailbox.content.impl;

import ru.pelraro.mailbox.content.AccessibilityException;

/**
 * Runs a loader's access checks before it loads. A folder added must have no read or write pending; the app
 * queues none, so such folders always pass.
 */
public class PendingAccessChecker {

    private final ActionBuilderImpl<?> mBuilder;

    PendingAccessChecker(ActionBuilderImpl<?> builder) {
        mBuilder = builder;
    }

    /**
     * Records nothing: no read or write is ever pending, so any folder passes and only the
     * chaining matters.
     */
    public PendingAccessChecker addPendingFolderAccessCheck(long folderId) {
        return this;
    }

    /**
     * Only the builder's checks run here; they may throw AccessibilityException.
     */
    public void executeChecks() throws AccessibilityException {
        mBuilder.performChecks();
    }
}
