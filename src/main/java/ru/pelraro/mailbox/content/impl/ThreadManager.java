/*
 * Hands out thread editors: each edit call builds a new ThreadsEditor over the given ids, bound to
 * the data manager and its application context.
 */
package ru.pelraro.mailbox.content.impl;

/**
 * The data manager's access to threads.
 */
public class ThreadManager {

    private final CommonDataManager mDataManager;

    ThreadManager(CommonDataManager dataManager) {
        mDataManager = dataManager;
    }

    public ThreadsEditor edit(String... threadIds) {
        return new ThreadsEditor(mDataManager.getApplicationContext(), mDataManager, threadIds);
    }
}
