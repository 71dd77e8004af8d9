/*
 * Checks that setAccount switches the active login and notifies listeners selectively.
 * Context-changed listeners hear of the new profile, and observers of the accounts MIME type are
 * told, while an observer of the folder type stays silent. The main looper is idled before the
 * asserts, and the expected order shows the listener is called before the accounts observer.
 */
package ru.pelraro.mailbox.content;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.ResourceObserver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonDataManagerTest {

    @Test
    public void switchingAccountTellsListenersAndObserversOfAccountsOnly() {
        CommonDataManager dataManager = CommonDataManager.from(RuntimeEnvironment.getApplication());
        final List<String> seen = new ArrayList<>();
        // Observers are registered by MIME type string, and "seen" records which ones fire.
        dataManager.registerObserver(new ResourceObserver("vnd.android.cursor.dir/vnd.com.my.mailbox.content.accounts") {
            @Override
            public void onChanged() {
                seen.add("accounts");
            }
        });
        dataManager.registerObserver(new ResourceObserver("vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder") {
            @Override
            public void onChanged() {
                seen.add("folders");
            }
        });
        dataManager.addContextChangedListener(new DataManager.ContextChangedListener() {
            @Override
            public void onContextChanged(MailboxContext context) {
                seen.add(context.getProfile().getLogin());
            }
        });

        dataManager.setAccount(new MailboxProfile("b@my.com", "pw"));
        // Runs the tasks posted to the main looper so that queued observer notifications arrive
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // The listener's login comes first, then the accounts observer; "folders" must not appear.
        assertEquals("[b@my.com, accounts]", seen.toString());
        assertEquals("b@my.com", dataManager.getActiveLogin());
        // After the switch the database holds exactly one account.
        assertEquals(1, dataManager.getAccountsFromDB().size());
    }
}
