/*
 * Provider that registers the EventFactory service, implemented as an EventFactoryImpl built from
 * the application.
 */
package ru.pelraro;

import ru.pelraro.mailbox.content.event.EventFactory;
import ru.pelraro.mailbox.content.event.EventFactoryImpl;

public class EventFactoryProvider extends ServiceProviderBase {

	@Override
	public void init(MailApplication app) {
		super.init(app);
	}


	@Override
	public Object create(MailApplication app) {
		return createEventFactory(app);
	}

	protected EventFactoryProvider() {
		super(EventFactory.class);
	}

	public EventFactory createEventFactory(MailApplication app) {
		return new EventFactoryImpl(app);
	}
}
