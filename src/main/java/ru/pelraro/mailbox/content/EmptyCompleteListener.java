/*
 * Completion listener whose callback deliberately does nothing when invoked.
 */
package ru.pelraro.mailbox.content;

public class EmptyCompleteListener implements DataManager.OnCompleteListener {

    @Override
    public void onCompleted() {
        // do nothing
    }
}
