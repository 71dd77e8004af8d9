package ru.pelraro.mailbox.content;

/**
 * A callback that answers every call with the same handler.
 */
public abstract class SimpleCallback<C> implements DataManager.Callback<C> {

    protected abstract C getCallHandler();

    @Override
    public void handle(DataManager.Call<C> call) {
        // The handler is fetched anew for each call, so a subclass may swap it.
        call.call(getCallHandler());
    }
}
