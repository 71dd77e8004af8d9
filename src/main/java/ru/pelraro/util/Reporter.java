/*
 * Holds named string parameters in insertion order. Setting a name again replaces its value in
 * place, and getParams returns a read-only snapshot taken under the lock.
 */
package ru.pelraro.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters that go with every analytics report (segment, behaviour name, ...).
 */
public class Reporter {
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public synchronized void setParam(String name, String value) {
        params.put(name, value);
    }

    public synchronized Map<String, String> getParams() {
        return Collections.unmodifiableMap(new LinkedHashMap<String, String>(params));
    }
}
