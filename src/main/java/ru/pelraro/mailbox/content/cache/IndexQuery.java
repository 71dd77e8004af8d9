/*
 * Built through Builder: each field holds one value, and the limit is zero unless limit() is
 * called.
 */
package ru.pelraro.mailbox.content.cache;

import java.util.EnumMap;
import java.util.Map;

/**
 * A query of a cache: the value each field must have, and how many items at most it answers.
 */
public class IndexQuery {

    private final Map<CacheIndexField, Object> mValues;
    private final int mLimit;

    private IndexQuery(Map<CacheIndexField, Object> values, int limit) {
        mValues = values;
        mLimit = limit;
    }

    public Object getValue(CacheIndexField field) {
        // Null for a field the builder never set.
        return mValues.get(field);
    }

    public int getLimit() {
        return mLimit;
    }

    public static class Builder {
        private final Map<CacheIndexField, Object> mValues = new EnumMap<>(CacheIndexField.class);
        private int mLimit;

        public Builder(CacheIndexField field, Object value) {
            mValues.put(field, value);
        }

        /**
         * Setting a field again replaces its earlier value.
         */
        public Builder and(CacheIndexField field, Object value) {
            mValues.put(field, value);
            return this;
        }

        public Builder limit(int limit) {
            mLimit = limit;
            return this;
        }

        public IndexQuery build() {
            // The builder's map is passed on as it is, so calling and() on the same builder after
            // build() also changes the query already built.
            return new IndexQuery(mValues, mLimit);
        }
    }
}
