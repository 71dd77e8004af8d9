package ru.pelraro.mailbox.content;

import java.io.Serializable;

/**
 * Whether a pending event is dropped the first time its owner detaches.
 */
public interface SingleDetach extends Serializable {

    boolean isSingleDetach();

    /**
     * Named classes with a fixed serialVersionUID let the choice travel with the serialized event
     * that holds it.
     */
    class True implements SingleDetach {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean isSingleDetach() {
            return true;
        }
    }

    class False implements SingleDetach {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean isSingleDetach() {
            return false;
        }
    }
}
