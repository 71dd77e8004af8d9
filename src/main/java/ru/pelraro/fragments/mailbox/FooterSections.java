/*
 * Names the footer sections of a mail, each holding a FooterDelegate: BLANK_FRAME gets the blank
 * delegate and every other section gets a base one.
 */
package ru.pelraro.fragments.mailbox;

import android.support.annotation.NonNull;

enum FooterSections implements FooterDelegate.FooterDelegateProvider {
    SMART_REPLY,
    CARD,
    DFP_AD_BAR,
    BOTTOM_AD_BAR,
    BLANK_FRAME(new FooterDelegate.BlankFooterDelegate());

    @NonNull
    private final FooterDelegate mDelegate;

    FooterSections(@NonNull FooterDelegate delegate) {
        mDelegate = delegate;
    }

    FooterSections() {
        this(new FooterDelegate.BaseFooterDelegate());
    }

    @NonNull
    @Override
    public FooterDelegate getDelegate() {
        return mDelegate;
    }
}
