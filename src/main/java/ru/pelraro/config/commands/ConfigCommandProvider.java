/*
 * Contract for objects that build a configuration CommandGroup on demand.
 */
package ru.pelraro.config.commands;

import ru.pelraro.mailbox.cmd.CommandGroup;

public interface ConfigCommandProvider {

    CommandGroup createCommand();
}
