/*
 * Holds a string resource identifier as a compile-time int constant.
 */
package ru.pelraro.resources;

public final class AppResources {

    public static final class StringResources {

        public static final int stringId = 2131689647;
    }
}
