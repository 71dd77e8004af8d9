package ru.pelraro.mailbox.content;

import java.io.Serializable;

/**
 * Tells whether it went through serialization: its transient flag is lost on the way.
 */
class SerializationDetector implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * A transient field comes back as false after deserialization, so wasSerialized then answers
     * true.
     */
    private transient boolean mInMemory = true;

    boolean wasSerialized() {
        return !mInMemory;
    }
}
