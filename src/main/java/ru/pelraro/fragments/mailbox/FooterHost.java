package ru.pelraro.fragments.mailbox;

import android.view.ViewGroup;

/**
 * Holds the footer sections under a mail body: the container they are added to, told when they change.
 */
public interface FooterHost {

    ViewGroup getFooterContainer();

    /**
     * Called once sections in the footer container have been added, removed or changed.
     */
    void notifyFootersChanged();
}
