/*
 * A null list and an empty list both give false.
 */
package ru.pelraro.utils;

import java.util.List;

/**
 * Checks on lists.
 */
public final class ListUtils {

    private ListUtils() {
    }

    public static boolean isNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }
}
