/*
 * Provider that registers the AppReporter service, built from the application.
 */
package ru.pelraro;

public class ReporterProvider extends ServiceProviderBase {
	@Override
	public void init(MailApplication app) {
		super.init(app);
	}
 

	@Override
	public Object create(MailApplication app) {
		return createReporter(app);
	}

	protected ReporterProvider() {
		super(AppReporter.class);
	}

	public AppReporter createReporter(MailApplication app) {
		return new AppReporter(app);
	}
}
