/*
 * Pairs a change callback with the content type names the observer lists through getContentTypes.
 */
package ru.pelraro.mailbox.content;

public interface ContentObserver {
    void onContentChanged();

    String[] getContentTypes();
}
