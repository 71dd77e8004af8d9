/*
 * A DataManager.Callback whose handle does nothing with the call it receives.
 */
package ru.pelraro.mailbox.content;

public class StubCallback<T> implements DataManager.Callback<T> {
	@Override
    public void handle(DataManager.Call<T> dataManagerCall) {

	}
}
