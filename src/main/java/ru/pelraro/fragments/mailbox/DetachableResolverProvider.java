package ru.pelraro.fragments.mailbox;

/**
 * Gives the resolver of the events that a screen's opening intent carries.
 */
public interface DetachableResolverProvider {
    /**
     * Each call creates a new resolver.
     */
    DetachableResolver createViewBuilder();
}
