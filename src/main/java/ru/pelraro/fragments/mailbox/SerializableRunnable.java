package ru.pelraro.fragments.mailbox;

import java.io.Serializable;

/**
 * An action kept with an event until its screen can take it, saved with the event.
 */
interface SerializableRunnable extends Runnable, Serializable {
}
