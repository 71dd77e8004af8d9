package ru.pelraro;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.my.mail.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import mailserver.MailStore;
import mailserver.StubMailServer;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.server.DefaultHostProvider;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.header.HeaderInfoBuilder;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.ReadRegularActivity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test fixture: the stub mail server on loopback, the app pointed at it, and one signed-in account known to
 * both (inbox and trash on the server).
 */
public class StubMailbox {

    public static final String LOGIN = "user@example.org";

    public final StubMailServer server;
    public final MailStore.Account account;
    private final Context context;

    public StubMailbox(Context context) throws Exception {
        this(context, true);
    }

    /**
     * With signedIn false the app does not know the account yet: the test signs in to it as the user does.
     */
    public StubMailbox(Context context, boolean signedIn) throws Exception {
        this.context = context;
        // The server setting is committed before sign-in, so the account's first requests go to
        // this server.
        server = new StubMailServer().start();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(DefaultHostProvider.PREF_SERVER_URL, server.getUrl()).commit();
        // The server knows only these two folders for the account.
        account = server.getStore().addAccount(LOGIN);
        account.addFolder(0, "Inbox");
        account.addFolder(500002, "Trash");
        if (signedIn) {
            // Signing in takes both the system account and the app's current profile.
            Authenticator.getAccountDataStore(context).addAccountExplicitly(new Account(LOGIN, "com.my.mail"), "secret", null);
            CommonDataManager.from(context).setAccount(new MailboxProfile(LOGIN, "secret"));
        }
    }

    /**
     * Ends the test's mailbox: waits for the commands the app still runs (and takes no more), so that none of them
     * reaches the next test's server or database, which share this process, then stops the server.
     */
    public void stop() {
        ArbiterFactory.getInstance(context).stop(30, TimeUnit.SECONDS);
        server.stop();
    }

    /**
     * Loads the folder's first page from the server into the app's database, as its list does.
     */
    public void loadFolder(long folder) throws Exception {
        // The page starts at 0. Waits up to 20 seconds, and a failed command surfaces from get as
        // an exception.
        MailCommandFactoryLocator.from(context).create(new LoadMailsParams<>(CommonDataManager.from(context).getMailboxContext(),
                folder, 0, 60)).execute(ArbiterFactory.getInstance(context)).get(20, TimeUnit.SECONDS);
    }

    /**
     * The mail as the app has stored it, or null.
     */
    public MailMessage stored(MailStore.Message message) throws Exception {
        return CommonDataManager.from(context).getMessageFromCache(LOGIN, message.id);
    }

    /**
     * Starts the folder reader on the stored mail with the Intent its list starts it with, and waits for its page.
     */
    public ReadRegularActivity openReader(MailStore.Message message) throws Exception {
        // The Intent is built from the stored copy, so the mail must be in the app's database
        // first, for example through loadFolder.
        final ReadRegularActivity reader = Robolectric.buildActivity(ReadRegularActivity.class,
                HeaderInfoBuilder.createFromMessage(stored(message)).getViewActivityIntent(context)).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Checks both the fragment and its view, since the fragment can exist before its
                // view is created.
                return reader.getCurrentMailViewFragment() != null && reader.getCurrentMailViewFragment().getView() != null;
            }
        });
        return reader;
    }

    /**
     * Runs the main looper until the condition holds (fails after 30 seconds, for a loaded machine).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Idles, checks the condition, then sleeps 20 ms so other threads can post. The test fails
        // after 30 seconds.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("condition not met");
    }

    /**
     * The shown row of the list with the text, after the list is drawn as the screen would.
     */
    public static View rowOf(RecyclerView list, String text) {
        // Taking the max with 1 keeps createBitmap from rejecting a list that is not laid out yet.
        list.draw(new Canvas(Bitmap.createBitmap(Math.max(list.getWidth(), 1), Math.max(list.getHeight(), 1),
                Bitmap.Config.ARGB_8888)));
        // Only attached children are searched, that is the rows on screen. A row scrolled out of
        // view gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Whether the view or one inside it shows exactly the text.
     */
    public static boolean hasText(View view, String text) {
        // Matches the whole text exactly, not a part of it.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The menu of the first toolbar in the view, as its screen filled it.
     */
    public static Menu toolbarMenu(View view) {
        // Depth-first: the first Toolbar found wins, and null means there is none.
        if (view instanceof Toolbar) {
            return ((Toolbar) view).getMenu();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Menu menu = toolbarMenu(((ViewGroup) view).getChildAt(i));
                if (menu != null) {
                    return menu;
                }
            }
        }
        return null;
    }

    /**
     * Taps the view, or the first view inside it that takes taps; false when none does.
     */
    public static boolean click(View view) {
        // A view with its own listener is tapped even if a child also takes taps. Otherwise the
        // children are tried in order.
        if (view.hasOnClickListeners()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Drags a finger over the view from one point to another, in ten moves 10 ms apart.
     */
    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // Every event shares the down time, as one gesture must. Each move follows 10 ms of looper
        // time, about 100 ms in all. Example: from x 80 to x 20, the moves land at 74, 68, and so
        // on to 20.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * Runs the main looper and draws the view's screen frame by frame, as Android would (scrolls and animations go on
     * only so), until the condition holds. Robolectric's window has no surface, so the frame's drawing time, which
     * animations read, is set here as Android's ViewRootImpl sets it.
     */
    public static void waitForFrames(final View view, final Callable<Boolean> condition) throws Exception {
        // Looked up once; if the field is missing, this fails at once with NoSuchFieldException.
        final Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // 16 ms per frame, about 60 frames a second.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                View screen = view.getRootView();
                Object info = attachInfo.get(screen);
                Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
                drawingTime.setAccessible(true);
                // Set before the draw, since animations read the drawing time during it.
                drawingTime.setLong(info, SystemClock.uptimeMillis());
                screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
                return condition.call();
            }
        });
    }

    /**
     * Swipes the pager by a finger to the next page (or back to the previous one) and waits until it has settled.
     */
    public static void swipe(ViewPager pager, boolean toNext) throws Exception {
        // An array so the anonymous listener can write to it. The value stays -1 until the pager
        // reports a state.
        final int[] state = {-1};
        ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int newState) {
                state[0] = newState;
            }
        };
        pager.addOnPageChangeListener(listener);
        float y = pager.getHeight() / 2f;
        // At mid-height, from 80% to 20% of the width for the next page, and the other way for the
        // previous one.
        drag(pager, pager.getWidth() * (toNext ? 0.8f : 0.2f), y, pager.getWidth() * (toNext ? 0.2f : 0.8f), y);
        // If the drag moved nothing, the state stays -1 and the wait fails after its timeout.
        waitForFrames(pager, new Callable<Boolean>() {
            public Boolean call() {
                return state[0] == ViewPager.SCROLL_STATE_IDLE;
            }
        });
        // Removed so that later swipes on the same pager do not write into this array.
        pager.removeOnPageChangeListener(listener);
    }

    /**
     * The rows of the launcher's drawer: the accounts, then the active one's folders.
     */
    public static List<String> drawerRows(Activity activity) {
        ListView drawer = (ListView) activity.findViewById(R.id.folders_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < drawer.getCount(); i++) {
            rows.add(String.valueOf(drawer.getItemAtPosition(i)));
        }
        return rows;
    }

    /**
     * Waits for the row in the launcher's drawer and taps it.
     */
    public static void chooseInTheDrawer(final Activity activity, final String row) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return drawerRows(activity).contains(row);
            }
        });
        // The position is passed as both position and id; the clicked view is null.
        int position = drawerRows(activity).indexOf(row);
        ((ListView) activity.findViewById(R.id.folders_list)).performItemClick(null, position, position);
    }

    /**
     * Pulls the list down by a finger and waits until the spinner has stopped. The spinner asks for the reload when
     * its animation ends as the screen draws it; Robolectric's own animations end without telling the view.
     */
    public static void pullDown(final SwipeRefreshLayout swipeRefresh) throws Exception {
        // Real animations apply only to this pull and are reset in finally, so later tests keep
        // Robolectric's own.
        ShadowView.setUseRealViewAnimations(true);
        try {
            // At mid-width, from 10% to 90% of the height.
            drag(swipeRefresh, swipeRefresh.getWidth() / 2f, swipeRefresh.getHeight() * 0.1f,
                    swipeRefresh.getWidth() / 2f, swipeRefresh.getHeight() * 0.9f);
            // Refreshing must already have started by the end of the drag; otherwise the pull was
            // not taken as one.
            assertTrue(swipeRefresh.isRefreshing());
            waitForFrames(swipeRefresh, new Callable<Boolean>() {
                public Boolean call() {
                    return !swipeRefresh.isRefreshing();
                }
            });
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    /**
     * Taps the toolbar's overflow button, then the item with the title in the menu it opens.
     */
    public static void tapInOverflow(Toolbar toolbar, String title) {
        ArrayList<View> buttons = new ArrayList<>();
        // Matched by the English content description, so the test locale must be English. get(0)
        // throws if no overflow button is found.
        toolbar.findViewsWithText(buttons, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        buttons.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The opened menu is taken from the application's latest popup window.
        ListView menu = (ListView) shadowOf((Application) toolbar.getContext().getApplicationContext())
                .getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getCount(); i++) {
            // Every item with this title is clicked, not only the first.
            if (title.equals(String.valueOf(menu.getItemAtPosition(i)))) {
                menu.performItemClick(null, i, i);
            }
        }
    }
}
