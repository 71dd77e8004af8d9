package ru.pelraro.fragments.mailbox;

import android.view.View;

/**
 * The mailbox screen's toolbar views, which toolbar controllers configure.
 */
public interface MailboxToolbarHost {

    /**
     * What a tap on the navigation view does.
     */
    interface NavigationHandler {
        View.OnClickListener getClickListener();
    }

    View getNavigationView();

    /**
     * Gives what a tap on the view from getNavigationView does.
     */
    NavigationHandler getNavigationHandler();

    View getTitleView();

    View getSubtitleView();

    View getIconView();
}
