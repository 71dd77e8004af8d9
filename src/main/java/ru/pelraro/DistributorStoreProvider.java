/*
 * Provider that registers DistributorStore under its own class and creates it from the
 * application.
 */
package ru.pelraro;

import ru.pelraro.mailbox.content.DistributorStore;

public class DistributorStoreProvider extends ServiceProviderBase {

    @Override
    public void init(MailApplication app) {
        super.init(app);
    }


    @Override
    public Object create(MailApplication app) {
        return createStore(app);
    }

    protected DistributorStoreProvider() {
        super(DistributorStore.class);
    }

    public DistributorStore createStore(MailApplication app) {
        return new DistributorStore(app);
    }
}
