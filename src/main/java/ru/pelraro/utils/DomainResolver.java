package ru.pelraro.utils;

import java.net.IDN;

/**
 * Turns a domain name into the ASCII form that a URL's host takes; empty when the name is not valid.
 */
public class DomainResolver {

    public static String resolve(String domain) {
        try {
            return IDN.toASCII(domain);
        } catch (IllegalArgumentException e) {
            // An invalid name gives an empty string, never the exception.
            return "";
        }
    }
}
