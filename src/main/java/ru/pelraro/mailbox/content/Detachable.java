package ru.pelraro.mailbox.content;

/**
 * Holds its owner only while attached, so a screen being recreated is not leaked.
 */
public interface Detachable<T> {

    void onAttach(T owner);

    void onDetach();

    /**
     * Whether no owner is held now; callers check it before using the owner.
     */
    boolean isEmpty();
}
