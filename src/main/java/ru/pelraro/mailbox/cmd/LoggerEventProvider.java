/*
 * Source of one logging event: its name, a parameter name and key-value parameters.
 */
package ru.pelraro.mailbox.cmd;

import java.util.Map;

public interface LoggerEventProvider {
	
	Map<String, String> getParamsForLogger();
	
	String getLoggerParamName();

	String getLoggerEventName();
	
}
