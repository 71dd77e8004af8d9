package ru.pelraro.config;

/**
 * A kind of push the configuration can enable; the configuration names none yet.
 */
public enum PushType {
}
