package ru.pelraro.mailbox.content.impl;

import android.net.Uri;

/**
 * Takes word that the content under a uri changed.
 */
public interface ResourceObservable {

    /**
     * The loaders call this after storing data, with an account's message uri.
     */
    void notifyResourceChanged(Uri uri);
}
