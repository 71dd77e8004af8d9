package ru.pelraro.mailbox.content;

/**
 * A resource value the server supplies; the higher its weight, the more specific its qualifiers.
 */
public interface ResEntry {

    int getWeight();
}
