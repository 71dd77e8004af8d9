/*
 * Lists configuration kinds, each pairing a numeric priority with a content file name; ETALON
 * takes the largest possible priority and has no file name.
 */
package ru.pelraro.config.dto;

public enum ConfigurationType {
    OMICRON(0, "omicron_configuration_content"),
    RB(1, "configuration_content"),
    ETALON(Integer.MAX_VALUE, null);

    private int mPriority;
    private String mFileName;

    ConfigurationType(final int priority, final String fileName) {
        mPriority = priority;
        mFileName = fileName;
    }

    public int getPriority() {
        return mPriority;
    }

    public String getFileName() {
        return mFileName;
    }
}
