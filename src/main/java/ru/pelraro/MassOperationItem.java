package ru.pelraro;

import java.util.List;

/**
 * The recent log lines kept in memory, registered in the Locator by LoggingSetup.
 */
public interface MassOperationItem {
    /**
     * CrashListener joins these lines into a crash report's description.
     */
    List<String> getLogLines();
}
