package ru.pelraro.utils;

/**
 * Casts an object to a type its user requires (a host activity's interface, an adapter item's class), failing with
 * a message that names both.
 */
public final class CastUtils {

    private CastUtils() {
    }

    public static <T> T castTo(Object object, Class<T> type) {
        // null is never an instance, so it fails too, with "null must be a ...".
        if (!type.isInstance(object)) {
            throw new ClassCastException(object + " must be a " + type.getName());
        }
        return type.cast(object);
    }
}
