package ru.pelraro.fragments.mailbox;

/**
 * A view that shows an ad made by an {@link AdvertisingFactory}.
 */
public interface AdvertisingView {
}
