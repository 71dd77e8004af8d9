/*
 * A serializable, named edit action that keeps an EditorFactory and later performs its operation
 * through execute, using a data manager, a completion callback and an access holder. Subclasses
 * supply the operation, and getName returns the label given at construction.
 */
package ru.pelraro.mailbox.content.impl;

import java.io.Serializable;

import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.EditorFactory;

public abstract class EditOperation implements Serializable {
	private static final long serialVersionUID = -4402474481678825364L;
	private EditorFactory mEditorFactory;
	private String mName;

	protected EditOperation(EditorFactory editorFactory, String name) {
		mEditorFactory = editorFactory;
		mName = name;
	}

	public EditorFactory getEditorFactory() {
		return mEditorFactory;
	}

	public String getName() {
		return mName;
	}

	public abstract void execute(CommonDataManager manager, DataManager.Callback<DataManager.OnCompleteListener> listener, AccessCallBackHolder holder) throws AccessibilityException;

}
