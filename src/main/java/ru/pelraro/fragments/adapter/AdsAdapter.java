package ru.pelraro.fragments.adapter;

/**
 * An adapter whose rows are ads.
 */
public interface AdsAdapter {
}
