/*
 * Contract: observe starts delivery to a callback, release stops it.
 */
package ru.pelraro.mailbox.content.usecase;

import ru.pelraro.mailbox.content.DataManager;

public interface UseCase<L> {

    void observe(DataManager.Callback<L> callback);

    void release();
}
