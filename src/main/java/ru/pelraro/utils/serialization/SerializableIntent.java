package ru.pelraro.utils.serialization;

import android.content.Intent;

import java.io.Serializable;
import java.net.URISyntaxException;

/**
 * An Intent kept as its intent URI, so that a job holding it can be serialized and compared by value.
 */
public class SerializableIntent implements Serializable {

    /**
     * Fixed: changing the fields breaks reading objects serialized before.
     */
    private static final long serialVersionUID = 1L;

    private final String mUri;

    public SerializableIntent(Intent intent) {
        mUri = intent.toUri(Intent.URI_INTENT_SCHEME);
    }

    public Intent value() {
        try {
            return Intent.parseUri(mUri, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            // A stored URI that no longer parses fails unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash both come from the URI string, so they stay consistent in hash-based
        // sets.
        return this == o || o instanceof SerializableIntent && mUri.equals(((SerializableIntent) o).mUri);
    }

    @Override
    public int hashCode() {
        return mUri.hashCode();
    }
}
