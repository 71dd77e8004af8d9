package ru.pelraro.fragments.mailbox;

import ru.pelraro.ui.MetaThreadToolBar;

/**
 * What a mass operation item of the meta thread toolbar does when it is tapped.
 */
public enum UiRole {
    /**
     * This role has no callback action, so executing it does nothing.
     */
    ENTER_EDIT_MODE,
    /**
     * Leaving edit mode is the toolbar's back action.
     */
    EXIT_EDIT_MODE {
        @Override
        public void execute(MetaThreadToolBar.ToolbarCallback callback) {
            callback.onBack();
        }
    },
    DELETE_ALL {
        @Override
        public void execute(MetaThreadToolBar.ToolbarCallback callback) {
            callback.onDelete();
        }
    },
    SELECT_ALL,
    MARK_ALL_READ {
        @Override
        public void execute(MetaThreadToolBar.ToolbarCallback callback) {
            callback.onRead();
        }
    },
    MUTE_NOTIFICATIONS,
    UNMUTE_NOTIFICATIONS;

    /**
     * Roles for which the toolbar callback has no action do nothing.
     */
    public void execute(MetaThreadToolBar.ToolbarCallback callback) {
    }
}
