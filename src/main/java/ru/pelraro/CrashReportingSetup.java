/*
 * Runs two library setup calls in the background, each passed the application and an identifier
 * string; the second also gets a CrashListener.
 */
package ru.pelraro;

import net.hockeyapp.android.metrics.c;

class CrashReportingSetup extends AsyncInitializer {

    @Override
    public void initInBackground(MailApplication app) {
        c.a(app, "YOUR_HOCKEYAPP_APP_ID");
        net.hockeyapp.android.b_2.a(app, "YOUR_HOCKEYAPP_APP_ID", new CrashListener(app));
    }
}
