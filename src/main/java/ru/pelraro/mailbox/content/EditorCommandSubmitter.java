/*
 * Submits a command, together with an origin class, and returns the resulting MoveAction.
 */
package ru.pelraro.mailbox.content;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.MoveAction;

public interface EditorCommandSubmitter {
    public <T> MoveAction submitRequest(Command<?, ?> cmd, Class<T> origin);
}
