package ru.pelraro.fragments.adapter;

/**
 * The key a plate is known by (in its rules and statistics).
 */
public class LabelKey {

    public static class Value {
        /**
         * Keys are told apart only by this string.
         */
        private final String mValue;

        public Value(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }
}
