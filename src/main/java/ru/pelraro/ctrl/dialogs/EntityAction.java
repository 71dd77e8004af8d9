/*
 * Maps each mail action to three request codes, one per Entity kind, and converts in both
 * directions. A code's position in mCodes is the Entity ordinal, index 0 MAIL, 1 THREAD and 2
 * COMMON, which both getEntity and getCode rely on, so the constructor argument order and the
 * Entity declaration order must stay aligned.
 */
package ru.pelraro.ctrl.dialogs;

import ru.pelraro.ui.RequestCode;

import static ru.pelraro.ui.RequestCode.*;

public enum EntityAction {
    MOVE(MOVE_MAIL, MOVE_THREAD, MOVE_COMMON),
    SPAM(SPAM_MAIL, SPAM_THREAD, SPAM_COMMON),
    UNSPAM(UNSPAM_MAIL, UNSPAM_THREAD, UNSPAM_COMMON),
    REMOVE(REMOVE_MAIL, REMOVE_THREAD, REMOVE_COMMON),
    REMOVE_FROM_TRASH(REMOVE_FROM_TRASH_MAIL, REMOVE_FROM_TRASH_THREAD, REMOVE_FROM_TRASH_COMMON),
    ARCHIVE(ARCHIVE_MAIL, ARCHIVE_THREAD, ARCHIVE_COMMON),
    UNSUBSCRIBE(UNSUBSCRIBE_MAIL, UNSUBSCRIBE_THREAD, UNSUBSCRIBE_COMMON);

    private final RequestCode[] mCodes;

    EntityAction(RequestCode mail, RequestCode thread, RequestCode commons) {
        mCodes = new RequestCode[]{mail, thread, commons};
    }

    /**
     * Linear scan over all actions; returns the first match, or null for a code that no constant
     * lists.
     */
    public static EntityAction from(RequestCode code) {
        for (EntityAction action : EntityAction.values()) {
            for (RequestCode requestCode : action.mCodes) {
                if (requestCode == code) {
                    return action;
                }
            }
        }
        return null;
    }

    /**
     * Example: SPAM_THREAD sits at index 1 of SPAM's codes, so Entity.values()[1] yields THREAD;
     * an unlisted code returns null.
     */
    public static Entity getEntity(RequestCode code) {
        for (EntityAction action : EntityAction.values()) {
            for (int j = 0; j < action.mCodes.length; j++) {
                if (action.mCodes[j] == code) {
                    return Entity.values()[j];
                }
            }
        }
        return null;
    }

    /**
     * REMOVE.getCode(THREAD) reads mCodes[1], which is REMOVE_THREAD; a null entity throws
     * NullPointerException.
     */
    public RequestCode getCode(Entity entity) {
        return mCodes[entity.ordinal()];
    }

    public enum Entity {MAIL, THREAD, COMMON}
}
