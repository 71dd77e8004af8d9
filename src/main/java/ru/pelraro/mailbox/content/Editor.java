/*
 * A builder-style interface for letter edits. The with methods and unsubscribe return the builder
 * type T so calls can be chained, while mark, remove, move, spam and unspam return a MoveAction.
 * Each action method may throw AccessibilityException.
 */
package ru.pelraro.mailbox.content;

import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.cmd.MoveAction;
import ru.pelraro.mailbox.cmd.UndoPreparedListener;

public interface Editor<T extends Editor<?>> extends ActionBuilder<T> {
	T withUndo();

	T withUndoListener(UndoPreparedListener undoPreparedListener);

    T withSearchFolderContext(boolean isSearchFolderContext);

	T withRequestSubmitter(EditorCommandSubmitter requestSubmitter);

    MoveAction mark(MarkOperation operation) throws AccessibilityException;

    MoveAction remove() throws AccessibilityException;

    MoveAction move(long folderId) throws AccessibilityException;

    MoveAction spam() throws AccessibilityException;

    MoveAction unspam() throws AccessibilityException;

    T unsubscribe() throws AccessibilityException;
}
