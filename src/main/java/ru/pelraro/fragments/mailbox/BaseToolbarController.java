package ru.pelraro.fragments.mailbox;

/**
 * Decides which views of the mailbox toolbar react to taps.
 */
public abstract class BaseToolbarController {
    protected final MailboxToolbarHost toolbarHost;

    protected BaseToolbarController(MailboxToolbarHost toolbarHost) {
        this.toolbarHost = toolbarHost;
    }

    /**
     * Called to set which toolbar views respond to taps.
     */
    public abstract void configureActionViews();
}
