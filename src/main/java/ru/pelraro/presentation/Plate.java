package ru.pelraro.presentation;

/**
 * A plate (an informational card in the mail list) that the configuration can offer.
 */
public interface Plate {
}
