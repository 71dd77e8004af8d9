package ru.pelraro.mailbox.content;

import ru.pelraro.util.log.Log;

/**
 * Runs a use case's work with the access callbacks of the screen it serves; work found out of reach is dropped
 * (the checks have told the callbacks why).
 */
public class UseCaseAccessor {

    private static final Log LOG = Log.getLog(UseCaseAccessor.class);

    private final AccessCallBackHolder mAccessCallBackHolder;

    public UseCaseAccessor(AccessCallBackHolder accessCallBackHolder) {
        mAccessCallBackHolder = accessCallBackHolder;
    }

    /**
     * Unlike SimpleAccessor, an access exception is only logged here, and the holder is not told
     * about it.
     */
    public void access(AccessibilityAction action) {
        try {
            action.access(mAccessCallBackHolder);
        } catch (AccessibilityException e) {
            LOG.w("No access: " + e.getMessage());
        }
    }
}
