package ru.pelraro.mailbox.cmd.server;

/**
 * Asks the delegate for the answer's status and hands an OK answer to its onOk, any other to its onError.
 */
public class BaseResponseProcessor implements ResponseProcessor {

    private final NetworkCommand.Response mResponse;
    private final NetworkCommand.Delegate mDelegate;

    public BaseResponseProcessor(NetworkCommand.Response response, NetworkCommand.Delegate delegate) {
        mResponse = response;
        mDelegate = delegate;
    }

    public NetworkCommand.Response getResponse() {
        return mResponse;
    }

    public NetworkCommand.Delegate getDelegate() {
        return mDelegate;
    }

    @Override
    public CommandStatus<?> process() {
        // The status is read from the raw answer text first; isOk then decides using both that
        // status and the response.
        String status = mDelegate.getResponseStatus(mResponse.getResponseString());
        // Exactly one of onOk and onError runs for each answer.
        return mDelegate.isOk(mResponse, status) ? mDelegate.onOk(mResponse) : mDelegate.onError(mResponse);
    }
}
