/*
 * ScrollAnimator takes vertical scroll deltas and, through ToolbarController and ToolbarAnimator,
 * slides a 40-pixel view away or back. A ToolbarHidePolicy registered on the controller can veto
 * hiding. The scroll helper feeds in the deltas and then advances the main looper by a second, so
 * each animation has ended before translationY is checked.
 */
package ru.pelraro.uikit.toolbar.scroll;

import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import ru.pelraro.uikit.animation.ToolbarAnimator;
import ru.pelraro.uikit.toolbar.controller.ToolbarController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScrollAnimatorTest {

    private View toolbar;
    private ToolbarController controller;
    private ScrollAnimator animator;
    private int slop;
    private boolean mayHide;

    @Before
    public void setUp() {
        toolbar = new View(RuntimeEnvironment.getApplication());
        // A height of 40 makes the fully hidden translation -40.
        toolbar.layout(0, 0, 100, 40);
        controller = new ToolbarController(new ToolbarAnimator(toolbar));
        animator = new ScrollAnimator(RuntimeEnvironment.getApplication(), controller);
        // The touch slop is the distance a scroll must pass before the toolbar reacts.
        slop = ViewConfiguration.get(RuntimeEnvironment.getApplication()).getScaledTouchSlop();
        mayHide = true;
        // The policy reads mayHide on each call, so a test can flip it after registration.
        controller.register(new ToolbarHidePolicy() {
            @Override
            public boolean canHide() {
                return mayHide;
            }
        });
    }

    private void scroll(int... dys) {
        for (int dy : dys) {
            animator.onScroll(dy);
        }
        // Without idling, the animation would not have run and translationY would still read its
        // old value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void scrollingDownPastSlopHidesAndScrollingUpShows() {
        // The two halves add up to at most the slop (slop 8: 4 + 4 = 8), which is not past it, so
        // the toolbar stays.
        scroll(slop / 2, slop / 2);
        assertEquals(0f, toolbar.getTranslationY(), 0f);
        // Now the downward scroll passes the slop (slop 8: 4 + 6 = 10 more), and the toolbar
        // slides up by its full height.
        scroll(slop / 2, slop / 2 + 2);
        assertEquals(-40f, toolbar.getTranslationY(), 0f);
        // A single upward step just past the slop brings the toolbar back.
        scroll(-slop - 1);
        assertEquals(0f, toolbar.getTranslationY(), 0f);
    }

    @Test
    public void toolbarStaysWhileAListenerRefusesToHide() {
        mayHide = false;
        // The scroll passes the slop, but the refusing policy keeps the toolbar in place.
        scroll(slop + 1);
        assertEquals(0f, toolbar.getTranslationY(), 0f);
    }
}
