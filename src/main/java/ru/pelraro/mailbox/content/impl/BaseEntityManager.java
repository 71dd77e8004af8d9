/*
 * Holds a shared CommonDataManager for entity managers and defines fluent loaders that submit
 * mail-loading commands through it. A loader is configured by chained setters, and load() runs
 * access checks before it calls loadInternal(). The async loaders build a local command and a sync
 * command from one LoadMailsParams and submit them together. They turn the sync command's
 * CommandStatus into OnCompleteListener and HeaderEventListener callbacks. GetMoreLoader fetches a
 * page from a fixed offset through a LoadAndSyncCommand. RefreshLoader starts at offset 0 with a
 * parallel local-and-sync group and also forwards successful database results per sub-command.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;
import java.util.Map;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCompleteListener;
import ru.pelraro.mailbox.cmd.LoadAndSyncCommand;
import ru.pelraro.mailbox.cmd.LoadMailsCommand;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.ParallelCommandGroup;
import ru.pelraro.mailbox.cmd.SingleCompleteListener;
import ru.pelraro.mailbox.cmd.SyncMailsCommand;
import ru.pelraro.mailbox.cmd.database.DatabaseCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.LocalSyncCommandGroup;
import ru.pelraro.mailbox.cmd.server.MailCommandStatus;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.cmd.server.SyncCommandWrapper;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.EntityManager;
import ru.pelraro.mailbox.content.HeaderEventError;
import ru.pelraro.mailbox.content.MailListItem;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.AccountTypeChecker;

@LogConfig(logLevel = Level.D, logTag = "BaseEntityManager")
abstract class BaseEntityManager<T extends MailListItem<?>, ID> implements EntityManager<T, ID> {
	/**
	 * Default page size: AsyncLoader starts with it and puts it in place of any non-positive
	 * limit.
	 */
	public static final int LIMIT_FOR_ONE_PAGE = 60;

	private static final Log LOG = Log.getLog(BaseEntityManager.class);
	/**
	 * Set once in the constructor and shared by every subclass through getDataManager().
	 */
	private final CommonDataManager mDataManager;
	static final int ABSENT_CONTAINER = -1;

	CommonDataManager getDataManager() {
		return mDataManager;
	}

	BaseEntityManager(CommonDataManager aDataManager) {
		mDataManager = aDataManager;
	}

	/**
	 * Self-typed builder: T is the concrete loader, so each setter returns this through an
	 * unchecked cast and chained calls keep the subclass type. R is whatever load() returns.
	 */
	public abstract static class BaseLoader<ID, R, T extends BaseLoader<ID, R, ?>> extends ActionBuilderImpl<T>
			implements EntityManager.BaseEntityLoader<R, T> {

		/**
		 * Passed unchanged into LoadMailsParams by the async loaders, as a folder id or another
		 * query key.
		 */
		final ID mQueryParam;
		/**
		 * Ограничение количества загружаемых мейлов.
		 */
		int mLimit;
		/**
		 * Forwarded to createSyncCmd, and RefreshLoader also reads it to decide whether the user
		 * is known.
		 */
		RequestInitiator mRequestInitiator;
		/**
		 * Only RefreshLoader passes this flag into LoadMailsParams; GetMoreLoader ignores it.
		 */
		boolean mResetNewEmailsCounter;
		/**
		 * Optional: when it is null, the async loaders skip the success and error header callbacks
		 * and still notify the generic completion listener.
		 */
		DataManager.Callback<DataManager.HeaderEventListener> mCallback;
		/**
		 * Same manager as the one given to super, kept so that subclasses can submit commands and
		 * read the application context.
		 */
		CommonDataManager mManager;

		BaseLoader(Context context, CommonDataManager manager, ID param) {
			super(context, manager);
			mQueryParam = param;
			mManager = manager;
		}

		@Override
		@SuppressWarnings("unchecked")
		public T limit(int limit) {
			mLimit = limit;
			return (T) this;
		}

		@Override
		@SuppressWarnings("unchecked")
		public T requestInitiator(RequestInitiator client) {
			mRequestInitiator = client;
			return (T) this;
		}

		@Override
		@SuppressWarnings("unchecked")
		public T resetNewEmailsCounter(boolean newEmailsCounter) {
			mResetNewEmailsCounter = newEmailsCounter;
			return (T) this;
		}

		@Override
		public RequestInitiator getRequestInitiator() {
			return mRequestInitiator;
		}

		@Override
		public final R load() throws AccessibilityException {
			// Checks run first, so an AccessibilityException from executeChecks propagates before
			// loadInternal is reached and no command is submitted.
			addLoadAccessChecking(getAccessChecker()).executeChecks();
			return loadInternal();
		}

		protected abstract R loadInternal() throws AccessibilityException;

		/**
		 * Hook for subclasses to add extra checks before loading; the base adds none and returns
		 * the checker unchanged.
		 */
		protected PendingAccessChecker addLoadAccessChecking(PendingAccessChecker checker) {
			return checker;
		}

		@Override
		@SuppressWarnings("unchecked")
		public T withCompleteCallback(DataManager.Callback<DataManager.HeaderEventListener> callback) {
			mCallback = callback;
			return (T) this;
		}

		@Nullable
		protected DataManager.Callback<DataManager.HeaderEventListener> getCompleteCallback() {
			return mCallback;
		}
	}

	/**
	 * Only fixes the load result type to an ObservableFuture of a list and adds no behaviour.
	 */
	abstract static class FromCacheLoader<ID, R, T extends FromCacheLoader<ID, R, ?>> extends BaseLoader<ID, ObservableFuture<List<R>>, T>
			implements EntityManager.BaseEntityLoader<ObservableFuture<List<R>>, T> {

		FromCacheLoader(Context context, CommonDataManager manager, ID param) {
			super(context, manager, param);
		}
	}

	/**
	 * load() returns Void, so results reach the caller only through the completion callbacks.
	 */
	abstract static class AsyncLoader<ID, T, B extends AsyncLoader<ID, T, ?>> extends BaseLoader<ID, Void, B> {
		public AsyncLoader(Context context, CommonDataManager manager, ID folderId) {
			super(context, manager, folderId);
			mLimit = LIMIT_FOR_ONE_PAGE;
		}

		@Override
		@SuppressWarnings("unchecked")
		public B limit(int limit) {
			// For example, limit(0) or limit(-5) stores 60 and limit(20) stores 20.
			return (B) super.limit(limit <= 0 ? LIMIT_FOR_ONE_PAGE : limit);
		}

		/**
		 * Builds two layers. An inner CommandCompleteListener turns the command result into
		 * callbacks, and it is wrapped in an OnAuthCommandCompletedWithListener that also calls
		 * onSyncCompleted when the command finishes without being cancelled.
		 */
		CommonDataManager.OnAuthCommandCompletedWithListener createAuthCompletedListener(
				final MailboxProfile profile, final Command<?, ?> syncCmd, final LoadMailsParams<ID> params) {
			final CommandCompleteListener completeListener = new CommandCompleteListener() {
				@Override
				public void onCommandComplete(Command command) {
					CommandStatus<?> result = getResult(command);
					// NOT_MODIFIED is ruled out even when it is also an OK, so it goes to onError.
					// A null result from getResult fails both checks and is reported as
					// HeaderEventError.NULL.
					final boolean success = result instanceof CommandStatus.OK && !(result instanceof CommandStatus.NOT_MODIFIED);
					// The generic completion listener is notified whatever the outcome, before the
					// header callbacks.
					DataManager.Callback<DataManager.OnCompleteListener> cmdCompleteListener = getCmdCompleteListener();
					if (cmdCompleteListener != null) {
						cmdCompleteListener.handle(new DataManager.Call<DataManager.OnCompleteListener>() {
							@Override
							public void call(DataManager.OnCompleteListener listener) {
								listener.onCompleted();
							}
						});
					}
					final DataManager.Callback<DataManager.HeaderEventListener> completeCallback = getCompleteCallback();
					if (completeCallback != null) {
						if (success) {
							// Success means the status is an OK, and its data is cast to
							// LoadMailsCommand.Result. Data of any other type would throw
							// ClassCastException here.
							final long checkNewCount = ((LoadMailsCommand.Result) result.getData()).getNewCount();
							completeCallback.handle(new DataManager.Call<DataManager.HeaderEventListener>() {
								@Override
								public void call(DataManager.HeaderEventListener listener) {
									listener.onSuccess(checkNewCount);
								}
							});


						} else {
							final HeaderEventError error = getEntityManagerError(result);
							// Connectivity is read once at completion time, outside the callback,
							// and passed along with the error.
							final boolean hasInternetConnection = AccountTypeChecker.hasInternetConnection(getContext());
							completeCallback.handle(new DataManager.Call<DataManager.HeaderEventListener>() {
								@Override
								public void call(DataManager.HeaderEventListener listener) {
									listener.onError(error, hasInternetConnection);
								}
							});
						}
					}
				}
			};

			return new CommonDataManager.OnAuthCommandCompletedWithListener(getAccessCallBackHolder(), profile, mManager, completeListener) {
				@Override
				public void onCommandComplete(Command command) {
					// The base handling runs first; the subclass hook then runs only for commands
					// that were not cancelled.
					super.onCommandComplete(command);
					LOG.d("getMore onCommandComplete, command.isCancelled() = " + command.isCancelled());
                    if (!command.isCancelled()) {
                        onSyncCompleted(params, syncCmd);
                    }
                }
			};
		}

		/**
		 * Receives the sync command given to createAuthCompletedListener, not the completed
		 * command, which may be a wrapper or group.
		 */
		abstract void onSyncCompleted(LoadMailsParams<ID> params, Command<?, ?> command);
		abstract Command<?, ?> createLocalCmd(LoadMailsParams<ID> params);
		abstract SyncMailsCommand<?, ?, ?> createSyncCmd(LoadMailsParams<ID> params, RequestInitiator initiator);

		/**
		 * A cancelled command always maps to a new CANCELLED status. For a ParallelCommandGroup,
		 * this returns the status stored for the first entry whose command is a SyncMailsCommand
		 * after unwrapping a SyncCommandWrapper. If there is no such entry, it returns null, which
		 * later becomes HeaderEventError.NULL.
		 */
		private CommandStatus<?> getResult(Command command) {
			CommandStatus<?> result;
			if(command.isCancelled()) {
				result = new CommandStatus.CANCELLED<>();
			} else {
				if(command instanceof ParallelCommandGroup) {
					ParallelCommandGroup group = (ParallelCommandGroup) command;
					Map<Command<?, ?>, Object> results = group.getResults();
					for (Map.Entry<Command<?, ?>, Object> commandObjectEntry : results.entrySet()) {
						Command key = commandObjectEntry.getKey();
						if(key instanceof SyncCommandWrapper) {
							key = ((SyncCommandWrapper)key).getCommand();
						}
						if(key instanceof SyncMailsCommand) {
							// Assumes the group stored a CommandStatus as this command's result.
							return (CommandStatus<?>) commandObjectEntry.getValue();
						}
					}
					return null;
				} else {
					result = (CommandStatus<?>) command.getResult();
				}
			}
			return result;
		}

		@NonNull
		private HeaderEventError getEntityManagerError(CommandStatus<?> result) {
			final HeaderEventError error;
			if(result == null) {
				error = HeaderEventError.NULL;
			} else if(result instanceof CommandStatus.CANCELLED) {
				error = HeaderEventError.CANCELED;
			} else if(result instanceof CommandStatus.NOT_MODIFIED) {
				error = HeaderEventError.NOT_MODIFIED;
			} else if(result instanceof CommandStatus.NOT_EXECUTED) {
				error = HeaderEventError.NO_EXECUTED;
			} else if(result instanceof MailCommandStatus.ERROR_FOLDER_NOT_EXIST) {
				error = HeaderEventError.ERROR_FOLDER_NOT_EXIST;
			}  else if(result instanceof CommandStatus.FOLDER_ACCESS_DENIED) {
				error = HeaderEventError.FOLDER_ACCESS_DENIED;
			}  else if(result instanceof MailCommandStatus.IMAP_ACTIVATION_NOT_READY) {
				error = HeaderEventError.IMAP_ACTIVATION_NOT_READY;
			} else if (result instanceof CommandStatus.ERROR_RETRY_LIMIT_EXCEEDED) {
				error = HeaderEventError.ERROR_RETRY_LIMIT_EXCEEDED;
			} else if(result instanceof CommandStatus.ERROR) {
				error = HeaderEventError.ERROR;
			} else {
				error = HeaderEventError.UNDEFINED;
			}
			return error;
		}
	}

	abstract static class GetMoreLoader<ID, T> extends AsyncLoader<ID, T, GetMoreLoader<ID, T>> {
		/**
		 * Start position of the requested page, fixed at construction.
		 */
		private final int mOffset;

		GetMoreLoader(Context context, CommonDataManager manager, ID id, int offset) {
			super(context, manager, id);
			mOffset = offset;
		}

		@Override
		protected Void loadInternal() {
			final MailboxProfile profile = getMailboxContext().getProfile();
			// Asks for mLimit items starting at mOffset; for example, offset 60 with limit 60
			// requests the second page.
			final LoadMailsParams<ID> params = new LoadMailsParams<>(getMailboxContext(), mQueryParam, mOffset, mLimit);
			final SyncMailsCommand<?, ?, ?> syncCmd = createSyncCmd(params, mRequestInitiator);
			// A LoadAndSyncCommand is not a ParallelCommandGroup, so getResult reads its own
			// result directly as the status.
			final Command<?, ?> command = new LoadAndSyncCommand(mManager.getApplicationContext(),
					getMailboxContext(),
					createLocalCmd(params),
					syncCmd
			);
			// The bare syncCmd is handed over so that onSyncCompleted gets the sync command rather
			// than the combined one.
			mManager.submitRequest(command, createAuthCompletedListener(profile, syncCmd, params));
			return null;
		}
	}

	abstract static class RefreshLoader<ID, T> extends AsyncLoader<ID, T, RefreshLoader<ID, T>> implements EntityManager.EntityLoader<Void, RefreshLoader<ID, T>> {
		RefreshLoader(Context context, CommonDataManager manager, ID id) {
			super(context, manager, id);
		}

		@Override
		protected Void loadInternal() {
			final MailboxProfile profile = getMailboxContext().getProfile();
			// A refresh always starts at offset 0 and also carries whether the user is known and
			// the reset-counter flag.
			final LoadMailsParams<ID> params = new LoadMailsParams<>(getMailboxContext(), mQueryParam, 0,
					mLimit, isUserKnown(), mResetNewEmailsCounter);
			// The sync command is wrapped, which is why getResult unwraps SyncCommandWrapper when
			// it searches the group's results.
			final Command<?, ?> syncCmd = new SyncCommandWrapper<>(getContext(), getMailboxContext(),
					createSyncCmd(params, mRequestInitiator));
			final ParallelCommandGroup cmd = new LocalSyncCommandGroup(createLocalCmd(params), syncCmd);
			LOG.d("getMore, cmd = " + cmd + " context = " + profile);
			// The third listener is called for each sub-command that completes, so local database
			// results can be handled separately from the final status.
			mManager.submitRequest(cmd, createAuthCompletedListener(profile, syncCmd, params), new SingleCompleteListener() {
				@Override
				public <T> void onSingleComplete(Command<?, T> command, T ret) {
					// Forwards only when neither the sub-command nor the whole group is cancelled,
					// the sub-command is a DatabaseCommand, and its result is a CommonResponse
					// that did not fail.
					if (!command.isCancelled() && !cmd.isCancelled() && command instanceof DatabaseCommand && ret instanceof AsyncDbHandler.CommonResponse
							&& !((AsyncDbHandler.CommonResponse) ret).isFailed()) {
						onLocalCmdCompleted(params, ret);
					}
				}
			});
			return null;
		}

		/**
		 * True only for the STANDARD or MANUAL initiator; null or any other initiator gives false.
		 */
		private boolean isUserKnown() {
			return getRequestInitiator() == RequestInitiator.STANDARD || getRequestInitiator() == RequestInitiator.MANUAL;
		}

		<V> void onLocalCmdCompleted(LoadMailsParams<ID> params, V result) {

		}
	}
}
