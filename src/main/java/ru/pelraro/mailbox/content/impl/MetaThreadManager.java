package ru.pelraro.mailbox.content.impl;

import java.util.List;

import ru.pelraro.mailbox.content.MetaThread;

/**
 * The data manager's access to meta threads.
 */
public class MetaThreadManager {

    private final CommonDataManager mDataManager;

    MetaThreadManager(CommonDataManager dataManager) {
        mDataManager = dataManager;
    }

    public MetaThreadsEditor edit(List<MetaThread> metaThreads) {
        return new MetaThreadsEditor(mDataManager.getApplicationContext(), mDataManager, metaThreads);
    }
}
