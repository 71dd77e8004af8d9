/*
 * Applies one edit operation (mark, move, remove, spam, unspam or unsubscribe) to every added
 * editor and gathers the resulting actions into one UndoableGroup returned to the caller. Child
 * editors submit their commands back through this object, which wraps each one in an
 * UndoableCommand, starts one shared delay, and counts completions. When the count reaches the
 * number of editors, the delay is cancelled if no command succeeded; otherwise the undo listener
 * is told that undo is ready. The complete listener is notified in both cases. Settings are copied
 * only to editors already added, so editors must be added before configuring.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.Cancelable;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.DelayTaskCommand;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.cmd.MoveAction;
import ru.pelraro.mailbox.cmd.Priority;
import ru.pelraro.mailbox.cmd.UndoPreparedListener;
import ru.pelraro.mailbox.cmd.UndoableCommand;
import ru.pelraro.mailbox.cmd.UndoableGroup;
import ru.pelraro.mailbox.cmd.database.UndoData;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.Editor;
import ru.pelraro.mailbox.content.EditorCommandSubmitter;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CompositeEditor")
public class CompositeEditor extends BaseEditor<CompositeEditor> implements EditorCommandSubmitter {

	private static final Log LOG = Log.getLog(CompositeEditor.class);
	/**
	 * Created once and never replaced, so repeated operations on the same instance gather their
	 * actions into the same group.
	 */
	@NonNull
	private UndoableGroup mUndoableGroup;
	private final List<Editor<?>> mEditors = new ArrayList<>();
	/**
	 * Never reset. With two editors, the second completion triggers the final step, and later
	 * completions pass the count without triggering it again.
	 */
	private int mCompletedCommandsCount;
	/**
	 * OR-accumulated: it turns true at the first successful command and stays true.
	 */
	private boolean mShouldContinueUndo;
	/**
	 * Created lazily by lazySyncDelay on the first submit, then reused for every cancel.
	 */
	@Nullable
	private Cancelable mDelaySyncCancelable;

	public CompositeEditor(Context context, CommonDataManager manager) {
		super(context, manager);
		mUndoableGroup = new UndoableGroup(getContext());
		// The group listens to its own undo events, so cancelling undo also cancels the delay.
		mUndoableGroup.add(new UndoGroupListener());
	}

	/**
	 * The editor returned by withRequestSubmitter is stored, so its commands come back through
	 * submitRequest and are counted here.
	 */
	public void addEditor(@NonNull Editor<? extends Editor<?>> editor) {
		//noinspection unchecked
		mEditors.add((Editor)editor.withRequestSubmitter(this));
	}

	@Override
	public MoveAction mark(MarkOperation mark) throws AccessibilityException {
		for (Editor<?> editor : mEditors) {
			MoveAction moveAction = editor.mark(mark);
			mUndoableGroup.add(moveAction);
		}
		return mUndoableGroup;
	}

	@Override
	public MoveAction move(long folder) throws AccessibilityException {
		for (Editor<?> editor : mEditors) {
			MoveAction moveAction = editor.move(folder);
			mUndoableGroup.add(moveAction);
		}
		return mUndoableGroup;
	}

	@Override
	public MoveAction remove() throws AccessibilityException {
		for (Editor<?> editor : mEditors) {
			MoveAction moveAction = editor.remove();
			mUndoableGroup.add(moveAction);
		}
		return mUndoableGroup;
	}

	@Override
	public MoveAction spam() throws AccessibilityException {
		for (Editor<?> editor : mEditors) {
			MoveAction moveAction = editor.spam();
			mUndoableGroup.add(moveAction);
		}
		return mUndoableGroup;
	}

	@Override
	public MoveAction unspam() throws AccessibilityException {
		for (Editor<?> editor : mEditors) {
			MoveAction moveAction = editor.unspam();
			mUndoableGroup.add(moveAction);
		}
		return mUndoableGroup;
	}

	@Override
	public CompositeEditor unsubscribe() throws AccessibilityException {
		for (Editor<?> editor : mEditors) {
			editor.unsubscribe();
		}
		return this;
	}

	@Override
	public CompositeEditor withAccessCallBack(AccessCallBackHolder accessCallBackHolder) {
		// Applied to this editor first, then to each editor added so far.
		super.withAccessCallBack(accessCallBackHolder);
		for (Editor<?> editor : mEditors) {
			editor.withAccessCallBack(accessCallBackHolder);
		}
		return this;
	}

	@Override
	public CompositeEditor withUndoListener(UndoPreparedListener undoListener) {
		// The group is registered with the undo controller only when a listener is given; null
		// skips registration and is still passed to super.
		if(undoListener != null) {
			getDataManager().getUndoController().register(mUndoableGroup);
		}
		return super.withUndoListener(undoListener);
	}

	@Override
	public CompositeEditor withoutPinAccessCheck() {
		super.withoutPinAccessCheck();
		for (Editor<?> editor : mEditors) {
			editor.withoutPinAccessCheck();
		}
		return this;
	}

	@Override
	public CompositeEditor withoutAccessCheck(long access) {
		super.withoutAccessCheck(access);
		for (Editor<?> editor : mEditors) {
			editor.withoutAccessCheck(access);
		}
		return this;
	}

	@Override
	public CompositeEditor withCustomProfile(MailboxProfile customProfile) {
		super.withCustomProfile(customProfile);
		for (Editor<?> editor : mEditors) {
			editor.withCustomProfile(customProfile);
		}
		return this;
	}

	@Override
	public <T> MoveAction submitRequest(Command<?, ?> command, Class<T> resultDataType) {
		UndoableCommand<?> undoableCommand = new UndoableCommand<>(getContext(), resultDataType);
		lazySyncDelay();
	    getDataManager().submitRequest(command, createRequestCompleteListener(undoableCommand));
	    return undoableCommand;
	}

		/**
		 * The first call creates a DelayTaskCommand for the configured undo delay at HIGH priority
		 * when undo waiting applies, and a no-op otherwise. Later calls return that same instance,
		 * so every cancel targets the one delay.
		 */
		private Cancelable lazySyncDelay() {
		if (mDelaySyncCancelable == null) {
			if (shouldPerformUndoWaiting()) {
				DelayTaskCommand cmd = new DelayTaskCommand(BaseSettingsActivity.getUndoDelay(getContext()));
				mDelaySyncCancelable = cmd.execute(ArbiterFactory.getInstance(getContext()), Priority.HIGH);
			} else {
				mDelaySyncCancelable = new EmptyCancelable();
			}
		}
		return mDelaySyncCancelable;
	}

	private void onInnerCommandCompleted(CompletionStatus completionStatus) {
		// Example with three editors returning FAILED, OK, FAILED: the flag turns true on the
		// second result, and on the third the count reaches 3, so undo is announced. If all three
		// fail, the delay is cancelled instead.
		mShouldContinueUndo |= completionStatus == CompletionStatus.OK;
		mCompletedCommandsCount++;
		if (mCompletedCommandsCount == mEditors.size()) {
			if (!mShouldContinueUndo) {
				lazySyncDelay().cancel();
			} else {
				notifyUndoGroupPrepared();
			}
			notifyAllCommandsCompleted();
		}
	}

	private void notifyUndoGroupPrepared() {
		UndoPreparedListener undoListener = getUndoListener();
		if (undoListener != null) {
			undoListener.onUndoPrepared();
		}
	}

	private void notifyAllCommandsCompleted() {
		DataManager.Callback<DataManager.OnCompleteListener> cmdCompleteListener = getCmdCompleteListener();
		if (cmdCompleteListener != null) {
			cmdCompleteListener.handle(new DataManager.Call<DataManager.OnCompleteListener>() {
				@Override
				public void call(DataManager.OnCompleteListener listener) {
					listener.onCompleted();
				}
			});
		}
	}

	private UndoPrepareCommandCompletedListener createRequestCompleteListener(UndoableCommand<?> undoableCommand) {
		// The completion work happens in the overridden onCommandComplete, so no inner listener is
		// passed.
		return new UndoPrepareCommandCompletedListener(getAccessCallBackHolder(), getMailboxContext().getProfile(), getDataManager(), undoableCommand);
	}

	/**
	 * Used when no undo waiting is needed, so callers can cancel without a null check.
	 */
	private static class EmptyCancelable implements Cancelable {
		@Override
		public void cancel() {

		}
	}

	private enum CompletionStatus {
		OK, FAILED
	}

	private class UndoPrepareCommandCompletedListener extends CommonDataManager.OnAuthCommandCompletedWithListener {

		private final UndoableCommand<?> mUndoable;

		public UndoPrepareCommandCompletedListener(AccessCallBackHolder holder, MailboxProfile profile, CommonDataManager manager, UndoableCommand<?> undoable) {
			super(holder, profile, manager, null);
			mUndoable = undoable;
		}

		@Override
		public void onCommandComplete(Command command) {
			// Only an OK status is read as carrying UndoData; the cast assumes it.
			CommandStatus<?> result = (CommandStatus<?>) command.getResult();
			if (result instanceof CommandStatus.OK) {
				mUndoable.setUndoData((UndoData) result.getData());
				onInnerCommandCompleted(CompositeEditor.CompletionStatus.OK);
			} else {
				onInnerCommandCompleted(CompositeEditor.CompletionStatus.FAILED);
			}
			// Counting and undo data are handled before the base handling runs.
			super.onCommandComplete(command);
		}
	}

	private class UndoGroupListener implements UndoPreparedListener {
		private static final long serialVersionUID = 4334801952315451904L;

		@Override
		public void onUndoPrepared() {
			LOG.d("onUndoPrepared");
		}

		@Override
		public void onUndoCancelled() {
			LOG.d("onUndoCancelled");
			// Creates a no-op or delay if none exists yet, then cancels it; the listener then
			// removes itself from the group.
			lazySyncDelay().cancel();
			mUndoableGroup.remove(this);
		}

		@Override
		public void onUndoRun(@NonNull Context context) {
			LOG.d("onUndoRun");
		}
	}
}
