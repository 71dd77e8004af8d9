/*
 * Wraps an intent in a scheduled job whose command starts the service and blocks until the start
 * reports completion. createCommand builds a StartServiceCommand, which hands the intent to a
 * BackgroundServiceStarter. The command then waits up to 30 seconds on a one-shot latch that the
 * starter's callback counts down.
 */
package ru.pelraro.mailapp.service.background;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.scheduling.Job;
import ru.pelraro.utils.ServiceUtils;
import ru.pelraro.utils.serialization.SerializableIntent;

@LogConfig(logLevel = Level.D, logTag = "StartServiceJob")
public class StartServiceJob extends Job {

	private static final Log log = Log.getLog(BackgroundServiceStarter.class);

	@NonNull
	private SerializableIntent mIntent;

	public StartServiceJob(@NonNull Intent intent) {
		// The name includes the intent's component, so jobs for different services get different
		// names.
		super("StartServiceJob_" + intent.getComponent());
		mIntent = new SerializableIntent(intent);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		StartServiceJob job = (StartServiceJob) o;
		// equals and hashCode use only the wrapped intent, so two jobs built from equal intents
		// are equal.
		return mIntent.equals(job.mIntent);

	}

	@Override
	public int hashCode() {
		return mIntent.hashCode();
	}

	@Override
	protected Command<?, CommandStatus<?>> createCommand(Context context) {
		return new StartServiceCommand(context, mIntent.value());
	}

	private static class StartServiceCommand extends Command {

		private final Context context;
		private final CountDownLatch latch;

		@Nullable
		@Override
		protected Object onExecute(CommandContext commandContext) {
			return runCommand(commandContext);
		}

		public StartServiceCommand(Context context, Intent intent) {
			super(intent);
			this.context = context;
			latch = new CountDownLatch(1);
		}

		@NonNull
		@Override
		protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
			// The command runs on the command group executor taken from the command context.
			return commandContext.getCommandGroupExecutor();
		}

		@Nullable
		protected CommandStatus<?> runCommand(CommandContext commandContext) {

			// isDirectStartAllowed picks between startService and binding. Either way, the
			// callback counts the latch down once the start is reported finished.
			new BackgroundServiceStarter(ServiceUtils.isDirectStartAllowed()).startWithCallback(context, (Intent) getParams(), new ServiceCallback() {
				@Override
				public void onFinished() {
					latch.countDown();
				}
			});

			awaitCompletion();
			return new CommandStatus.OK<>();
		}

		private void awaitCompletion() {
			try {
				// This returns when the count reaches zero or after 30 seconds. runCommand reports
				// OK in both cases, and an interrupt is only logged.
				latch.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				log.e("Background service works long time", e);
			}
		}
	}
}
