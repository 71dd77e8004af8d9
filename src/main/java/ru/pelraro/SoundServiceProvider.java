/*
 * Provider registering ErrorSnackbarBuilder, implemented as a SoundErrorSnackbarBuilder. The
 * builder is given the application, its AnalyticsHolder and the SoundService instance.
 */
package ru.pelraro;

import ru.pelraro.sound.SoundService;
import ru.pelraro.util.ErrorSnackbarBuilder;
import ru.pelraro.util.SoundErrorSnackbarBuilder;
import ru.pelraro.util.analytics.AnalyticsHolder;

public class SoundServiceProvider extends ServiceProviderBase {

    @Override
    public void init(MailApplication app) {
        super.init(app);
    }

    @Override
    public Object create(MailApplication app) {
        return createSnackbarBuilder(app);
    }

    public SoundServiceProvider() {
        super(ErrorSnackbarBuilder.class);
    }

    public ErrorSnackbarBuilder createSnackbarBuilder(MailApplication app) {
        return new SoundErrorSnackbarBuilder(app, AnalyticsHolder.get(app), SoundService.getInstance(app));
    }
}
