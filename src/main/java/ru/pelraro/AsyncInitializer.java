/*
 * Base class for initializers whose work runs off the caller's thread. init starts an AsyncTask,
 * and the task's doInBackground calls initInBackground.
 */
package ru.pelraro;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class AsyncInitializer implements MailApplication.Initializer {

    @Override
    public void init(MailApplication app) {
        new InitTask(app).execute();
    }

    public abstract void initInBackground(MailApplication app);

    private class InitTask extends AsyncTask<Void, Void, Void> {
        /**
         * The weak reference lets the application be collected while the task waits; in that case
         * initInBackground is skipped and nothing runs.
         */
        private final WeakReference<MailApplication> applicationRef;

        private InitTask(MailApplication app) {
            applicationRef = new WeakReference<MailApplication>(app);
        }

        @Override
        protected Void doInBackground(Void... params) {
            MailApplication app = applicationRef.get();
            if (app != null) {
                initInBackground(app);
            }
            return null;
        }
    }
}
