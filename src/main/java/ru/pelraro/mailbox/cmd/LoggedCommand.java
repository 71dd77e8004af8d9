/*
 * Base for commands that expose a mutable name-to-value map for logging. Subclasses fill the map
 * and still supply the logger parameter name and event name.
 */
package ru.pelraro.mailbox.cmd;

import java.util.HashMap;
import java.util.Map;

public abstract class LoggedCommand<P, V> extends Command<P, V> implements LoggerEventProvider {
	/**
	 * Returned directly rather than copied, so entries put by any holder of the map are seen by
	 * all.
	 */
	private final Map<String, String> mLoggerParams = new HashMap<String, String>();

	/**
	 * Конструктор
	 *
	 * @param params параметры команды, ожидаемые методом {@link Command#onExecute(CommandContext)}.
	 */
	public LoggedCommand(P params) {
		super(params);
	}


	@Override
	public Map<String, String> getParamsForLogger() {
		return mLoggerParams;
	}
}
