/*
 * Toolbar setup for a host in which only navigation reacts to taps.
 */
package ru.pelraro.fragments.mailbox;

/**
 * Leaves only the navigation view clickable and disables the other toolbar views.
 */

public class ToolbarButtonsController extends BaseToolbarController {

    public ToolbarButtonsController(MailboxToolbarHost toolbarHost) {
        super(toolbarHost);
    }

    @Override
    public void configureActionViews() {
        toolbarHost.getNavigationView().setOnClickListener(toolbarHost.getNavigationHandler().getClickListener());
        // View.setOnClickListener makes a view clickable even for a null listener, so
        // setClickable(false) has to follow it.
        toolbarHost.getTitleView().setOnClickListener(null);
        toolbarHost.getTitleView().setClickable(false);
        toolbarHost.getSubtitleView().setClickable(false);
        toolbarHost.getIconView().setClickable(false);
    }
}
