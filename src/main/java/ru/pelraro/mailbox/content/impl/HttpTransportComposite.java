package ru.pelraro.mailbox.content.impl;

/**
 * The HTTP transport that takes, for each kind of request, the new API or the legacy one; the configuration's
 * new-API list names the kinds that take the new API.
 */
public class HttpTransportComposite {

    /**
     * The kinds of request whose transport the configuration chooses.
     */
    public enum ResolveTransportStrategy {
        /**
         * Sending messages is the only kind whose transport is chosen.
         */
        MESSAGES_SEND
    }
}
