package ru.pelraro.fragments.mailbox;

import java.util.Collection;

import ru.pelraro.mailbox.content.Attach;

/**
 * Drives the ad of an {@link AdvertisingView}; T is the view.
 */
public interface AdvertisingPresenter<T extends AdvertisingView> {

    /**
     * The attachments of the mail being written, which the ad may depend on.
     */
    interface AttachesProvider {
        /**
         * May be empty when the mail has no attachments.
         */
        Collection<Attach> getAttaches();
    }
}
