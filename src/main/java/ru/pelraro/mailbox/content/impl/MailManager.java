/*
 * Hands out editors for mails chosen by id, each built on the data manager's application context.
 */
package ru.pelraro.mailbox.content.impl;

/**
 * The data manager's access to single mails.
 */
public class MailManager {

    private final CommonDataManager mDataManager;

    MailManager(CommonDataManager dataManager) {
        mDataManager = dataManager;
    }

    public MailsEditor edit(String... ids) {
        return new MailsEditor(mDataManager.getApplicationContext(), mDataManager, ids);
    }
}
