/*
 * Creates EditOperation objects for marking as spam and for unsubscribing, each bound to the
 * EditorFactory held here. Every execute call opens a fresh editor from that factory for the given
 * manager, attaches the completion listener and access callback, and then runs one operation. Any
 * AccessibilityException goes to the caller.
 */
package ru.pelraro.mailbox.content.impl;

import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.EditorFactory;

public class EditOperationFactory {
	private final EditorFactory mEditorFactory;

	public EditOperationFactory(EditorFactory editorFactory) {
		mEditorFactory = editorFactory;
	}

	public EditOperation spam() {
		return new SpamEditOperation(mEditorFactory);
	}

	public EditOperation unsubscribe() {
		return new UnsubscribeEditOperation(mEditorFactory);
	}

	private static class SpamEditOperation extends EditOperation {
		private static final long serialVersionUID = 5887466683341467451L;

		protected SpamEditOperation(EditorFactory editorFactory) {
			// This label is what getName returns for the operation.
			super(editorFactory, "markSpam");
		}

		@Override
		public void execute(CommonDataManager manager, DataManager.Callback<DataManager.OnCompleteListener> listener, AccessCallBackHolder holder) throws AccessibilityException {
			// The listener and access callback are attached before spam() is invoked, so they are
			// set on the editor for this call.
			getEditorFactory().edit(manager).withCompleteListener(listener).withAccessCallBack(holder).spam();
		}
	}

	private static class UnsubscribeEditOperation extends EditOperation {
		private static final long serialVersionUID = -7330132711411186776L;

		protected UnsubscribeEditOperation(EditorFactory editorFactory) {
			super(editorFactory, "unsubscr");
		}

		@Override
		public void execute(CommonDataManager manager, DataManager.Callback<DataManager.OnCompleteListener> listener, AccessCallBackHolder holder) throws AccessibilityException {
			// Same chain as the spam operation, ending in unsubscribe on the new editor.
			getEditorFactory().edit(manager).withCompleteListener(listener).withAccessCallBack(holder).unsubscribe();
		}
	}
}
