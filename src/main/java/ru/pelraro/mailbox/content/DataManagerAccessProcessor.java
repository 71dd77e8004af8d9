/*
 * Parks access callbacks when the data manager is missing and retries them once it appears. It
 * cancels them instead when the host's state cannot resolve the problem.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;

import ru.pelraro.mailbox.content.impl.InitializedDataManager;

/**
 * Lets work that found no data manager try again once the data manager is initialized.
 */
public class DataManagerAccessProcessor extends AccessProcessor<DataManagerAccessProcessor.Host>
        implements InitializedDataManager.InitDataManagerListener {

    private static final long serialVersionUID = 1L;

    public interface Host {
        DataManager getDataManager();

        Context getContext();
    }

    public void onDataManagerNotReady(AccessCallBack callBack, DataManager dataManager) {
        // Added first so that a cancel, an immediate retry or a later retry all cover this
        // callback.
        addAccessCallback(callBack);
        if (!isStateGoodEnoughForProblemResolve()) {
            cancelAccess();
        } else if (getHost().getDataManager() != null) {
            retryAccess();
        } else {
            InitializedDataManager.from(getHost().getContext()).registerInitDataManager(this);
        }
    }

    @Override
    public void onInitialized() {
        if (isStateGoodEnoughForProblemResolve()) {
            // Unregisters only in a good state; retryAccess runs either way.
            InitializedDataManager.from(getHost().getContext()).unregisterInitDataManager(this);
        }
        retryAccess();
    }
}
