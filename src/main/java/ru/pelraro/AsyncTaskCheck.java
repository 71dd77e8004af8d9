/*
 * Loads two AsyncTask classes by name, which forces their static initialisation on the thread
 * running this initializer; a missing class is ignored.
 */
package ru.pelraro;

class AsyncTaskCheck implements MailApplication.Initializer {

    @Override
    public void init(MailApplication app) {
        try {
            Class.forName("android.os.AsyncTask");
            Class.forName("ru.pelraro.util.bitmapfun.upgrade.AsyncTask");
        } catch (ClassNotFoundException ignore) {
        }
    }
}
