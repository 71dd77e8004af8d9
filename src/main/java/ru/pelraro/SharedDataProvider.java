/*
 * Provider that registers MessageBuilder under its class, creating it from the application; its
 * constructor is public.
 */
package ru.pelraro;

import ru.pelraro.util.MessageBuilder;

public class SharedDataProvider extends ServiceProviderBase {
    @Override
    public void init(MailApplication app) {
        super.init(app);
    }

    @Override
    public Object create(MailApplication app) {
        return createData(app);
    }

    public SharedDataProvider() {
        super(MessageBuilder.class);
    }

    public MessageBuilder createData(MailApplication app) {
        return new MessageBuilder(app);
    }
}
