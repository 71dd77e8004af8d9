/*
 * Implements a toolbar that slides in and out of view by its own height, either downward or upward
 * as set by a styled attribute, and shows either an unread-count title or a single action button
 * plus menu items. Public show() and hide() go through StateMachine, which tracks HIDDEN, SHOWING,
 * SHOWN and HIDING. It drives AnimationController, whose end actions report back so that a show or
 * hide requested mid-animation runs once the current one finishes. onLayout re-applies the offset
 * for settled states, because the slide distance depends on the view height. Content is set
 * through a ToolbarBuilder, and clicks are routed to a single optional ToolbarCallback.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import com.my.mail.R;

import java.util.HashSet;
import java.util.Set;

import ru.pelraro.ConfigurationHolder;
import ru.pelraro.config.translations.ResourceTextUtils;
import ru.pelraro.fragments.mailbox.RoleTitle;
import ru.pelraro.mailapp.MailAppResources;
import ru.pelraro.mailbox.content.Configuration;

public class MetaThreadToolBar extends Toolbar {

    public static final int ANIMATION_DURATION = 250;
    private TextView unreadText;
    private TextView mainButton;
    @Nullable
    private ToolbarCallback callback;
    /**
     * Defaults to DOWN when no attributes are supplied, as with the one-argument constructor.
     */
    private HideDirection hideDirection = HideDirection.DOWN;
    /**
     * Declared before stateMachine so it is already built when StateMachine's constructor
     * registers itself as a listener on it.
     */
    private final AnimationController animationController = new AnimationController();
    private final StateMachine stateMachine = new StateMachine(animationController);

    public MetaThreadToolBar(Context context) {
        super(context);
        init();
    }

    public MetaThreadToolBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs, 0);
        init();
    }

    public MetaThreadToolBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs, defStyleAttr);
        init();
    }

    private void applyAttributes(@Nullable AttributeSet attrs, int defStyleAttr) {
        TypedArray attributes;
        if (attrs != null) {
            attributes = getContext().getTheme().obtainStyledAttributes(attrs, MailAppResources.Styleable.metaThreadToolBar, defStyleAttr, 0);
            // Index 0 is the first entry of the styleable array. The stored integer is an enum
            // ordinal, so 0 gives UP and 1 gives DOWN. Any other value makes fromOrdinal throw.
            hideDirection = HideDirection.fromOrdinal(attributes.getInt(0, HideDirection.DOWN.ordinal()));
            // The TypedArray must be recycled once it has been read. It is only obtained when
            // attrs is non-null.
            attributes.recycle();
        }
    }

    private void init() {
        // Clears any navigation icon, so the toolbar shows only the inflated container and the
        // menu.
        setNavigationIcon(null);
        initViews();
        setupStateListener();
    }

    private void setupStateListener() {
        // Listeners are kept in a HashSet, whose iteration order is unspecified. onAnimationEnd
        // may therefore run before or after StateMachine has moved to SHOWN and handled a pending
        // request.
        animationController.addListener(new StateListener() {
            @Override
            public void onShown() {
                if (callback != null) {
                    // Only the end of a show animation is reported. Instant shows and hides fire
                    // no listener.
                    callback.onAnimationEnd();
                }
            }

            @Override
            public void onHidden() {
                // Nothing to do on hide
            }
        });
    }

    private void initViews() {
        // Inflated with no parent, so the layout params are set by hand on the next lines. The
        // container wraps its width and fills the toolbar's height.
        ViewGroup vg = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.meta_thread_toolbar_main_container, null);
        ViewGroup.LayoutParams mainContainerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        vg.setLayoutParams(mainContainerParams);
        unreadText = (TextView) vg.findViewById(R.id.unread_text);
        mainButton = (TextView) vg.findViewById(R.id.main_button);
        applyColors();
        addView(vg);
    }

    private void applyColors() {
        // Each color is optional. A null value leaves the color from the layout or theme in place.
        Configuration.MassOperationsToolbarColors colors = ConfigurationHolder.from(getContext()).getConfiguration().getMassOperationsToolbarColors();
        if (colors.getBackgroundColor() != null) {
            setBackgroundColor(colors.getBackgroundColor());
        }
        if (colors.getButtonColor() != null) {
            mainButton.setTextColor(colors.getButtonColor());
        }
        if (colors.getInactiveTextColor() != null) {
            unreadText.setTextColor(colors.getInactiveTextColor());
        }
    }

    public void setCallback(@Nullable ToolbarCallback callback) {
        this.callback = callback;
    }

    public void hide() {
        stateMachine.animateHide();
    }

    public void show() {
        stateMachine.animateShow();
    }

    public ToolbarBuilder createBuilder() {
        // Clears the menu first, so each builder starts from an empty menu. The builder's methods
        // then change the toolbar's views right away, with no separate build step.
        getMenu().clear();
        return new ToolbarBuilder();
    }

    public enum HideDirection {
        UP {
            @Override
            float getHideDy(@NonNull View view) {
                // Moves the toolbar up by its full height. For example, a 56 px tall bar gets an
                // offset of -56.
                return -view.getHeight();
            }
        },
        DOWN {
            @Override
            float getHideDy(@NonNull View view) {
                return view.getHeight();
            }
        };

        static HideDirection fromOrdinal(int ordinal) {
            // Throws ArrayIndexOutOfBoundsException for an ordinal outside 0..1.
            return values()[ordinal];
        }

        abstract float getHideDy(@NonNull View view);
    }

    private class AnimationController {

        private final Set<StateListener> listeners = new HashSet<>();
        @SuppressWarnings("NullableProblems")
        @Nullable
        private ViewPropertyAnimator animator;
        /**
         * Runs from withEndAction. ViewPropertyAnimator runs that action only when the animation
         * ends normally, so a cancelled show never reports onShown.
         */
        private final Runnable shownRunnable = new Runnable() {
            @Override
            public void run() {
                notifyShown();
            }
        };
        private final Runnable hiddenRunnable = new Runnable() {
            @Override
            public void run() {
                // Made INVISIBLE rather than GONE, so the toolbar keeps its size and the next
                // getHideDy still returns its real height.
                setVisibility(INVISIBLE);
                notifyHidden();
            }
        };

        void addListener(@NonNull StateListener listener) {
            listeners.add(listener);
        }

        void show() {
            // Starts from the fully hidden offset, so the show always slides the full height. For
            // example, with DOWN and a height of 56 it goes from 56 to 0.
            hideInstantly();
            setVisibility(VISIBLE);
            animator = animate()
                    .translationY(0)
                    .withEndAction(shownRunnable)
                    .setDuration(ANIMATION_DURATION);
            animator.start();
        }

        void showInstantly() {
            cancelAnimation();
            setVisibility(VISIBLE);
            setTranslationY(0);
        }

        void hide() {
            // Snaps to translation 0 first. translationYBy is relative, so without this a hide
            // that started mid-animation would land at the wrong offset.
            showInstantly();
            setVisibility(VISIBLE);
            animator = animate()
                    .translationYBy(hideDirection.getHideDy(MetaThreadToolBar.this))
                    .withEndAction(hiddenRunnable)
                    .setDuration(ANIMATION_DURATION);
            animator.start();
        }

        void hideInstantly() {
            // Cancelling also drops the pending end action of any running animation.
            cancelAnimation();
            setVisibility(INVISIBLE);
            // Reads the height at call time, which is 0 before the first layout. onLayout calls
            // this again once the height is known.
            float hideDy = hideDirection.getHideDy(MetaThreadToolBar.this);
            setTranslationY(hideDy);
        }

        private void cancelAnimation() {
            if (animator != null) {
                animator.cancel();
            }
        }

        private void notifyShown() {
            for (StateListener listener : listeners) {
                listener.onShown();
            }
        }

        private void notifyHidden() {
            for (StateListener listener : listeners) {
                listener.onHidden();
            }
        }
    }

    private interface StateListener {
        void onShown();

        void onHidden();
    }

    private static class StateMachine implements StateListener {
        private final AnimationController controller;
        /**
         * Starts HIDDEN, so onLayout keeps a new toolbar off-screen until show() is called.
         */
        private State state = State.HIDDEN;
        @Nullable
        private State pendingState = null;

        StateMachine(@NonNull AnimationController animationController) {
            this.controller = animationController;
            controller.addListener(this);
        }

        void showFromHidden() {
            if (state == State.HIDDEN) {
                // Instant transition from HIDDEN. During HIDING it only records a pending state.
                controller.showInstantly();
                state = State.SHOWN;
            } else if (state == State.HIDING) {
                pendingState = State.HIDDEN;
            }
        }

        void hideFromShown() {
            // Instant transition from SHOWN. While SHOWING, the HIDDEN pending state makes onShown
            // snap the toolbar away when the show finishes.
            if (state == State.SHOWN) {
                controller.hideInstantly();
                state = State.HIDDEN;
            } else if (state == State.SHOWING) {
                pendingState = State.HIDDEN;
            }
        }

        void animateShow() {
            // Only a settled HIDDEN state starts a show animation. During HIDING the request waits
            // for onHidden. In SHOWN or SHOWING it does nothing.
            if (state == State.HIDDEN) {
                state = State.SHOWING;
                controller.show();
            } else if (state == State.HIDING) {
                pendingState = State.SHOWING;
            }
        }

        void animateHide() {
            // Mirrors animateShow. A hide asked for while SHOWING is replayed by onShown through
            // animateHide.
            if (state == State.SHOWN) {
                state = State.HIDING;
                controller.hide();
            } else if (state == State.SHOWING) {
                pendingState = State.HIDING;
            }
        }

        @Override
        public void onShown() {
            // Sets the settled state before replaying the pending request, because hideFromShown
            // and animateHide act only from SHOWN.
            state = State.SHOWN;
            if (pendingState == State.HIDDEN) {
                hideFromShown();
            } else if (pendingState == State.HIDING) {
                animateHide();
            }
            // Cleared after the replay, so a request recorded during the replayed animation is not
            // kept. animateHide from SHOWN records nothing, so none is lost here.
            pendingState = null;
        }

        @Override
        public void onHidden() {
            state = State.HIDDEN;
            if (pendingState == State.SHOWN) {
                showFromHidden();
            } else if (pendingState == State.SHOWING) {
                animateShow();
            }
            pendingState = null;
        }

        State getState() {
            return state;
        }

        enum State {
            HIDDEN,
            HIDING,
            SHOWN,
            SHOWING
        }
    }

    /**
     * One callback receives both toolbar events and the actions a RoleTitle's role dispatches
     * through execute.
     */
    public interface ToolbarCallback {
        void onBack();

        void onHome();

        void onDelete();

        void onMove();

        void onSpam();

        void onRead();

        void onFlag();

        void onOverflowOpened();

        void onAnimationEnd();
    }

    public class ToolbarBuilder {

        /**
         * The title and the main button are mutually exclusive. Each setter hides the other view.
         */
        public ToolbarBuilder setTitle(@NonNull String title) {
            unreadText.setText(title);
            unreadText.setVisibility(VISIBLE);
            mainButton.setVisibility(GONE);
            return this;
        }

        public ToolbarBuilder setMainButton(RoleTitle role) {
            unreadText.setVisibility(GONE);
            mainButton.setVisibility(VISIBLE);
            // Takes the label and the action from the same RoleTitle, so the button's text always
            // matches what it does.
            ResourceTextUtils.setResourceText(mainButton, role.getTitleResId());
            mainButton.setOnClickListener(new ActionClickListener(role));
            return this;
        }

        public ToolbarBuilder addMenuItem(RoleTitle role) {
            // The menu item is titled from the role's resource id. Its listener returns true, so
            // the click counts as handled even when there is no callback.
            getMenu().add(role.getTitleResId())
                    .setOnMenuItemClickListener(new MenuItemActionListener(role));
            return this;
        }

        private class ActionClickListener implements View.OnClickListener {

            private final RoleTitle role;

            public ActionClickListener(RoleTitle role) {
                this.role = role;
            }

            @Override
            public void onClick(View v) {
                // Clicks are ignored while no callback is set.
                if (callback != null) {
                    role.getRole().execute(callback);
                }
            }
        }

        private class MenuItemActionListener implements MenuItem.OnMenuItemClickListener {

            private final RoleTitle role;

            public MenuItemActionListener(RoleTitle role) {
                this.role = role;
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (callback != null) {
                    role.getRole().execute(callback);
                }
                return true;
            }
        }
    }

    private View.OnClickListener overflowClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the overflow menu first and only then notifies the callback.
            showOverflowMenu();
            if (callback != null) {
                callback.onOverflowOpened();
            }
        }
    };

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Skipped in the layout editor, where there is no real state to apply.
        if (!isInEditMode()) {
            StateMachine.State state = stateMachine.getState();
            if (state == StateMachine.State.HIDDEN) {
                // Re-applied on every layout, so the hidden offset and the visibility follow the
                // current height. SHOWING and HIDING are left to the running animation.
                animationController.hideInstantly();
            } else if (state == StateMachine.State.SHOWN) {
                animationController.showInstantly();
            }
            // Re-attached on every layout, since the menu view and its children can be rebuilt
            // after the menu changes.
            attachOverflowClick();
        }
    }

    private void attachOverflowClick() {
        for (int i = 0; i < getChildCount(); i++) {
            // Only the first ActionMenuView is used. The loop stops there even when it has no
            // children.
            if (getChildAt(i) instanceof ActionMenuView) {
                ActionMenuView menuView = (ActionMenuView) getChildAt(i);
                if (menuView.getChildCount() > 0) {
                    menuView.getChildAt(0).setOnClickListener(overflowClickListener);
                }
                break;
            }
        }
    }
}
