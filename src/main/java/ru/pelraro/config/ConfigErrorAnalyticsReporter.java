/*
 * Turns parsing error reports into one analytics event, ConfigParsingError_Event, with the field
 * name, reason and action taken as parameters. The configuration commands pass it to StickerParser
 * as the parser's error sink.
 */
package ru.pelraro.config;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.DetachedContext;
import ru.pelraro.mailapp.MailContext;

public class ConfigErrorAnalyticsReporter implements MailContext {

    private Context context;

    public ConfigErrorAnalyticsReporter(Context context) {
        this.context = context;
    }

    @Analytics
    @Override
    public void reportParsingError(String fieldName, String reason, String actionTaken) {
        Context context = getContext();
        // LinkedHashMap keeps the parameters in insertion order, and String.valueOf turns a null
        // argument into the text "null" instead of failing.
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("field_full_name", String.valueOf(fieldName));
        eventParams.put("reason", String.valueOf(reason));
        eventParams.put("action_taken", String.valueOf(actionTaken));

        // Nothing is tracked when the held context is a DetachedContext.
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(context)
                    .trackEvent("ConfigParsingError_Event", eventParams);
        }
    }

    public Context getContext() {
        return context;
    }
}
