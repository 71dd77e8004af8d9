/*
 * Runs a mailbox search as a list event, using the MailboxSearch as the container and SearchParams
 * to carry an extra local-result flag. The use case comes from dataManager.searchMessages. On top
 * of the base handling, onAccess also asks the receiver to refresh.
 */
package ru.pelraro.mailbox.content.event;

import android.support.annotation.NonNull;

import java.util.Objects;

import ru.pelraro.fragments.mailbox.MailItemsFragment;
import ru.pelraro.fragments.mailbox.Refreshable;
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.MailItemsHolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.eventcache.descriptor.MessageDescriptor;
import ru.pelraro.mailbox.content.usecase.LoadItemsUseCase;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SearchMessagesEvent")
public class SearchMessagesEvent extends ConcreteMailItemsEvent<MailMessage, MailboxSearch> {
    private static final long serialVersionUID = 9079883165758072512L;

    public SearchMessagesEvent(MailItemsFragment owner, SearchParams params) {
        super(owner, params, new MessageDescriptor());
    }

    @Override
    protected LoadItemsUseCase<MailMessage, MailboxSearch, MailItemsHolder<MailMessage>> createUseCase(AccessCallBackHolder accessCallBack, DataManager dataManager) {
        // The cast holds because the constructor accepts only SearchParams, which becomes the
        // Params stored by the superclass.
        return dataManager.searchMessages(accessCallBack, getParams().getContainerId(), getParams().isMetaThreadAllowed(), ((SearchParams) getParams()).isWithLocalResult());
    }

    @Override
    protected void onAccess(@NonNull MailItemsFragment owner) {
        super.onAccess(owner);
        // The receiver must implement Refreshable, or this cast throws ClassCastException. A null
        // receiver skips the refresh.
        Refreshable refreshable = (Refreshable) getReceiver();
        if (refreshable != null) {
            refreshable.refresh();
        }
    }

    /**
     * Adds the local-result flag to the base container and meta-thread fields.
     */
    public static class SearchParams extends Params<MailboxSearch> {
        private static final long serialVersionUID = -520245430133840381L;

        private final boolean mWithLocalResult;

        public SearchParams(MailboxSearch containerId, boolean isMetaThreadAllowed, boolean withLocalResult) {
            super(containerId, isMetaThreadAllowed);
            mWithLocalResult = withLocalResult;
        }

        public boolean isWithLocalResult() {
            return mWithLocalResult;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // The other object must be a SearchParams before the base fields are compared.
            if (!(o instanceof SearchParams)) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }
            SearchParams params = (SearchParams) o;
            return mWithLocalResult == params.mWithLocalResult;
        }

        @Override
        public int hashCode() {
            // Folds the base hash together with the flag, matching the fields that equals checks.
            return Objects.hash(super.hashCode(), mWithLocalResult);
        }
    }
}
