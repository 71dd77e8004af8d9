/*
 * Exercises the command framework: a sequential group that grows while it runs, result mapping
 * with observers posted to the main thread, and a parallel group with per-command callbacks. It
 * also covers a read of a missing file and cancelling a delay before stopping its arbiter.
 * Commands run on the application's shared ArbiterFactory. Results posted to the main looper are
 * awaited with idleMainLooperUntil, because get() can return before they are delivered.
 */
package ru.pelraro.mailbox.cmd;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import ru.pelraro.StubMailbox;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.arbiter.DoneObserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class CommandFrameworkTest {

    private ArbiterFactory arbiter;
    private File file;

    @Before
    public void setUp() {
        arbiter = ArbiterFactory.getInstance(RuntimeEnvironment.getApplication());
        file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.txt");
    }

    @Test
    public void groupWritesThenReadsFileAndResultIsPostedToMainThread() throws Exception {
        // After each command, a write that returned TRUE appends a read of the same file, and the
        // read's value becomes the group's result. Trace: writing "hello" gives TRUE, the read
        // gives "HELLO", and the mapper below adds "!", giving "HELLO!".
        final CommandGroup group = new CommandGroup() {
            @Override
            protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) {
                R result = super.onExecuteCommand(command, context);
                if (command instanceof FileWriteCommand && Boolean.TRUE.equals(result)) {
                    // added while the group runs
                    addCommand(new UpperCaseRead(file.getPath()));
                } else if (command instanceof UpperCaseRead) {
                    setResult(result);
                }
                return result;
            }
        };
        group.addCommand(new FileWriteCommand<>("hello", file.getPath()));
        final List<Object> seen = new ArrayList<>();
        // map changes the group result before observe delivers it through the main thread
        // executor.
        ObservableFuture<Object> future = group.execute(arbiter).map(new ResultMapper<Object, Object>() {
            @Override
            public Object apply(Object data) {
                return data + "!";
            }
        }).observe(MainThreadExecutors.getMainThreadExecutor(), new DoneObserver<Object>() {
            @Override
            public void onDone(Object result) {
                // Stores a marker instead of the result when called off the main looper, so the
                // final assert catches delivery on the wrong thread.
                seen.add(Looper.myLooper() == Looper.getMainLooper() ? result : "off the main thread");
            }
        });

        assertEquals("HELLO!", future.get(5, TimeUnit.SECONDS));
        idleMainLooperUntil(seen, 1);
        assertEquals("[HELLO!]", seen.toString());
    }

    @Test
    public void parallelGroupCollectsEachResultAndTellsTheListener() throws Exception {
        File other = new File(file.getParentFile(), "other.txt");
        FileWriteCommand<String> first = new FileWriteCommand<>("1", file.getPath());
        FileWriteCommand<String> second = new FileWriteCommand<>("2", other.getPath());
        // The two writes use different files, so they cannot clash while running in parallel.
        ParallelCommandGroup group = new ParallelCommandGroup(first, second);
        final List<Object> told = new ArrayList<>();
        group.setCallbacks(MainThreadExecutors.getMainThreadExecutor(), new SingleCompleteListener() {
            @Override
            public <T> void onSingleComplete(Command<?, T> command, T result) {
                told.add(result);
            }
        });
        group.execute(arbiter).get(5, TimeUnit.SECONDS);

        // getResults is keyed by the command instance, so each write's own result is checked.
        assertEquals(Boolean.TRUE, group.getResults().get(first));
        assertEquals(Boolean.TRUE, group.getResults().get(second));
        // the group may finish just before its last result is posted
        idleMainLooperUntil(told, 2);
        // Both results are TRUE, so the order in which the listener was called does not change
        // this string.
        assertEquals("[true, true]", told.toString());
        // Reads the second file back; its content "2" is unchanged by upper-casing.
        assertEquals("2", new UpperCaseRead(other.getPath()).execute(arbiter).get(5, TimeUnit.SECONDS));
    }

    @Test
    public void readOfMissingFileGivesNull() throws Exception {
        // A missing file ends with a null result, not a failed future.
        assertNull(new UpperCaseRead(file.getPath() + ".missing").execute(arbiter).get(5, TimeUnit.SECONDS));
    }

    @Test
    public void cancelledDelayLetsItsArbiterStop() throws Exception {
        final List<String> seen = new ArrayList<>();
        // A 60 second delay at HIGH priority, far longer than the test runs, so it can only end by
        // being cancelled.
        ObservableFuture<Void> delay = new DelayTaskCommand(60000L).execute(arbiter, Priority.HIGH);
        delay.observe(Schedulers.getDefault(), new ObservableFuture.Listener<Void>() {
            @Override
            public void onDone(Void result) {
                seen.add("done");
            }

            @Override
            public void onCancelled() {
                seen.add("cancelled");
            }

            @Override
            public void onError(Exception e) {
                seen.add("error");
            }
        });
        // Gives the delay 200 ms to get under way before it is cancelled.
        Thread.sleep(200);
        delay.cancel();

        // The stop command runs on a separate arbiter and must report TRUE within its 5 second
        // limit; by then the listener is expected to have seen only onCancelled.
        ArbiterFactory other = new ArbiterFactory();
        assertEquals(Boolean.TRUE, new StopArbiterCommand(arbiter, 5, TimeUnit.SECONDS).execute(other).get(10, TimeUnit.SECONDS));
        assertEquals("[cancelled]", seen.toString());
        try {
            // Asking an arbiter to stop itself through a command run on that same arbiter must
            // throw IllegalStateException from execute.
            new StopArbiterCommand(other, 1, TimeUnit.SECONDS).execute(other);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    /**
     * Results reach the main looper only once posted there, which may be just after get() returns.
     */
    private static void idleMainLooperUntil(final List<?> delivered, final int count) throws Exception {
        // The condition counts delivered results; StubMailbox.waitFor returns once it holds.
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return delivered.size() >= count;
            }
        });
    }

    /**
     * Reads a file and returns its content upper-cased, so "hello" becomes "HELLO".
     */
    private static class UpperCaseRead extends FileReadCommand<String> {
        UpperCaseRead(String path) {
            super(path);
        }

        @Override
        protected String processContent(String content) {
            return content.toUpperCase();
        }
    }
}
