package ru.pelraro.fragments.adapter;

/**
 * The outbox shows no banners among the mails waiting to be sent.
 */
public class OutboxStrategy extends DefaultStrategy {
    @Override
    public boolean showsBanners() {
        // Only the outbox differs from the default.
        return false;
    }
}
