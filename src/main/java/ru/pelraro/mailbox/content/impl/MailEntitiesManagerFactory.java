/*
 * Returns the data manager's existing MailEntitiesLoader for mail list items keyed by folder id,
 * instead of building a new manager on each call.
 */
package ru.pelraro.mailbox.content.impl;

import ru.pelraro.mailbox.content.EntityManager;
import ru.pelraro.mailbox.content.EntityManagerFactory;
import ru.pelraro.mailbox.content.MailListItem;

public class MailEntitiesManagerFactory implements EntityManagerFactory<MailListItem<?>, Long> {

    private static final long serialVersionUID = -4702914899801313777L;

    @Override
    public EntityManager<MailListItem<?>, Long> create(CommonDataManager dataManager) {
        return dataManager.getMailEntitiesLoader();
    }
}
