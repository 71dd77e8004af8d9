package ru.pelraro.utils.safeutils;

/**
 * A call on the PackageManager that SafePackageManager makes and guards.
 */
public interface PackageManagerCall {

    /**
     * The argument is the PackageManager typed as Object; implementations cast it.
     */
    Object call(Object packageManager);
}
