package ru.pelraro.fragments.mailbox;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Animates added and removed attachments; an item whose state changes (a cancelled transfer) is redrawn in
 * place, without a cross-fade.
 */
public class AttachmentsItemAnimator extends DefaultItemAnimator {

    public AttachmentsItemAnimator() {
        // With change animations off, notifying an item change rebinds the same view holder in
        // place.
        setSupportsChangeAnimations(false);
    }
}
