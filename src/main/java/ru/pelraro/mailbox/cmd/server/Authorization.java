package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.net.HttpURLConnection;

/**
 * How a request command signs in: the kind of session and the handler that adds its credentials.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Authorization {

    String type();

    /**
     * The annotation is inherited, so subclasses of an annotated command sign in the same way
     * unless they declare their own.
     */
    Class<? extends Delegate> handler();

    /**
     * Adds the credentials of the request's account to the connection.
     */
    interface Delegate {
        /**
         * Headers must be set before the connection connects, because HttpURLConnection refuses
         * them afterwards.
         */
        void authorize(Context context, Object params, HttpURLConnection connection);
    }
}
