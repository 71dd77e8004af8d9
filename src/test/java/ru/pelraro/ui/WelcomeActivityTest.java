/*
 * Checks how WelcomeActivity ends. Each of its buttons finishes the screen with its own result
 * code. A cancelled account chooser, delivered to the screen's fragment, still finishes with
 * RESULT_OK.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.widget.TextView;

import com.my.mail.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() {
        // The stored account is what the welcome screen shows in welcome_account.
        CommonDataManager.from(RuntimeEnvironment.getApplication()).setAccount(new MailboxProfile("new@my.com", "pw"));
    }

    private WelcomeActivity start() {
        // setup() runs create, start and resume, so the views and the fragment exist before any
        // click.
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    @Test
    public void buttonsFinishWithTheirResults() {
        WelcomeActivity done = start();
        assertEquals("new@my.com", ((TextView) done.findViewById(R.id.welcome_account)).getText().toString());
        // The done button finishes with RESULT_OK.
        done.findViewById(R.id.welcome_done).performClick();
        assertTrue(done.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());

        // A second instance is started because the first is already finishing.
        WelcomeActivity another = start();
        another.findViewById(R.id.welcome_add_account).performClick();
        assertTrue(another.isFinishing());
        // Code 2 is distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell
        // an add-account request apart.
        assertEquals(2, shadowOf(another).getResultCode());
    }

    @Test
    public void aCancelledAccountChooserStillEndsTheWelcomeWithOk() {
        WelcomeActivity activity = start();
        // Calls the fragment's onActivityResult directly, as if the chooser had returned cancelled
        // with no data.
        activity.getSupportFragmentManager().getFragments().get(0)
                .onActivityResult(RequestCode.ADD_ACCOUNT_FROM_CHOOSER.id(), Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
