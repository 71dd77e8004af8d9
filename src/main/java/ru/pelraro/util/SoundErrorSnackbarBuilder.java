/*
 * An error snackbar builder that also holds an analytics holder and a sound service. Snackbars are
 * created through the inherited createSnackbar.
 */
package ru.pelraro.util;

import android.content.Context;

import ru.pelraro.sound.SoundService;
import ru.pelraro.util.analytics.AnalyticsHolder;

/**
 * An error snackbar builder that also sounds the error.
 */
public class SoundErrorSnackbarBuilder extends ErrorSnackbarBuilder {
    private final AnalyticsHolder analyticsHolder;
    private final SoundService soundService;

    public SoundErrorSnackbarBuilder(Context context, AnalyticsHolder analyticsHolder, SoundService soundService) {
        // The base class keeps only the application context.
        super(context);
        this.analyticsHolder = analyticsHolder;
        this.soundService = soundService;
    }
}
