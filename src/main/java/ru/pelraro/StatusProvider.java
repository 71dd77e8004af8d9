/*
 * Singleton provider registering EventCounter, backed by a new MailEventCounter.
 */
package ru.pelraro;

import ru.pelraro.util.EventCounter;
import ru.pelraro.util.MailEventCounter;

public class StatusProvider extends SingletonProviderBase {

	@Override
	public Object create(MailApplication app) {
		return createStatus(app);
	}

	public StatusProvider() {
		super(EventCounter.class);
	}

	public MailEventCounter createStatus(MailApplication app) {
		return new MailEventCounter();
	}
}
