/*
 * A CollectionFilter that returns each collection unchanged. Its equality and hash depend only on
 * the wrapped Class, so two filters for the same type compare equal.
 */
package ru.pelraro.mailbox.cmd.database;

import java.util.Collection;

public class ClassTypeFilter<T> implements CollectionFilter<T> {

    private final Class<T> type;

    public ClassTypeFilter(Class<T> type) {
        this.type = type;
    }

    @Override
    public Collection<T> filterCollection(Collection<T> c) {
        return c;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClassTypeFilter<?> that = (ClassTypeFilter<?>) o;

        return type != null ? type.equals(that.type) : that.type == null;
    }

    @Override
    public int hashCode() {
        return type != null ? type.hashCode() : 0;
    }
}
