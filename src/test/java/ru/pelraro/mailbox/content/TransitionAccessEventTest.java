/*
 * Exercises how a transition event routes work to its owner fragment. An action handled while a
 * fragment is attached runs at once. An action handled after detaching is held until a new owner
 * attaches and the main looper has run. A minimal event subclass records the told strings in a
 * test screen fragment, and a helper hosts each fragment in its own activity.
 */
package ru.pelraro.mailbox.content;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.pelraro.fragments.mailbox.FilterSettingsFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a transition event tells its owner reaches the owner attached now, or waits for the next owner and reaches
 * it once that owner's creation has run.
 */
@RunWith(RobolectricTestRunner.class)
public class TransitionAccessEventTest {

    @Test
    public void actionsForAnAbsentOwnerReachTheNextOne() {
        FilterSettingsFragment first = added(new Screen());
        Telling event = new Telling(first);
        event.tell("started");
        assertEquals(Collections.singletonList("started"), ((Screen) first).told);

        event.onDetach();
        event.tell("loaded");
        Screen next = added(new Screen());
        // Attaching alone does not run the held action; the next assertion confirms that it is
        // still waiting.
        event.onAttach(next);
        assertEquals("not before the owner's creation has run", Collections.emptyList(), next.told);
        // Running the pending main-thread tasks lets the queued action reach the new owner.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loaded"), next.told);
    }

    /**
     * Each fragment gets a fresh, fully set-up activity. commitNow adds the fragment
     * synchronously, so it is attached when this returns.
     */
    private static <F extends Fragment> F added(F fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "screen").commitNow();
        return fragment;
    }

    public static class Screen extends FilterSettingsFragment {
        final List<String> told = new ArrayList<>();
    }

    private static class Telling extends TransitionAccessEvent<FilterSettingsFragment, Screen, Object> {

        Telling(FilterSettingsFragment owner) {
            super(owner);
        }

        void tell(final String what) {
            handleAction(new Runnable() {
                @Override
                public void run() {
                    // The owner is read when the action runs, not when it is queued, so a held
                    // action lands on whichever fragment owns the event at that time.
                    getFragmentAsInterface(getOwner()).told.add(what);
                }
            });
        }

        @Override
        public Screen getFragmentAsInterface(Fragment fragment) {
            return (Screen) fragment;
        }

        /**
         * Left empty because the test drives actions only through handleAction.
         */
        @Override
        public void access(AccessCallBackHolder holder) {
        }

        @Override
        protected Object getCallHandler(FilterSettingsFragment owner) {
            return owner;
        }
    }
}
