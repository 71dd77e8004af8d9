package ru.pelraro.mailbox.content;

/**
 * Follows one advertising link.
 */
public interface AdsLinkTracker {
}
