/*
 * Requests suggested replies for one message ID and passes them to the owner fragment. The event
 * passes itself to the data manager, and getCallHandler binds the listener to the owner. The owner
 * must implement SmartReplyCallback.
 */
package ru.pelraro.fragments.mailbox;

import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.FragmentAccessEvent;

class LoadSmartReplyEvent<T extends FilterSettingsFragment & LoadSmartReplyEvent.SmartReplyCallback> extends FragmentAccessEvent<T, DataManager.SmartReplyListener> {
    private static final long serialVersionUID = 4174572970421544716L;

    private final String mMessageId;

    protected LoadSmartReplyEvent(T ownerFragment, String messageId) {
        super(ownerFragment);
        mMessageId = messageId;
    }

    @Override
    public void access(AccessCallBackHolder root) throws AccessibilityException {
        getDataManagerOrThrow().loadSmartReply(mMessageId, this);
    }

    @NonNull
    @Override
    protected DataManager.SmartReplyListener getCallHandler(@NonNull final T a) {
        return new DataManager.SmartReplyListener() {
            @Override
            public void onCompleted(List<String> result) {
                // An empty result is dropped, so the owner is called only when there is at least
                // one reply.
                if (!result.isEmpty()) {
                    a.onSmartRepliesLoaded(result);
                }
            }
        };
    }

    public interface SmartReplyCallback {
        void onSmartRepliesLoaded(List<String> replies);
    }
}
