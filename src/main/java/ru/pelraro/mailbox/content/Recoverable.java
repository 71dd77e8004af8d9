package ru.pelraro.mailbox.content;

import java.io.Serializable;

/**
 * Whether a pending event is saved with its screen's state and restored with it.
 */
public interface Recoverable extends Serializable {

    boolean isRecoverable();

    /**
     * Stateless answers; fixed serialVersionUIDs let saved states deserialize.
     */
    class True implements Recoverable {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean isRecoverable() {
            return true;
        }
    }

    class False implements Recoverable {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean isRecoverable() {
            return false;
        }
    }
}
