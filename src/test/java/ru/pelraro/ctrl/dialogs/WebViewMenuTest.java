/*
 * Checks that a web-view context menu built from two link items delivers the tapped item back to
 * its target fragment. A plain fragment activity hosts both the target and the menu dialog. A tap
 * on the second row of the dialog's list is simulated, and the target's onRequestResult decodes
 * the result into a menu item.
 */
package ru.pelraro.ctrl.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.ListView;

import com.my.mail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.fragments.mailbox.BaseMailFragment;
import ru.pelraro.ui.RequestCode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewMenuTest {

    /**
     * A bare target fragment that stores the request code and the decoded item, so the test can
     * assert on them after the tap.
     */
    public static class Target extends BaseMailFragment {
        RequestCode code;
        WebViewMenu.Item item;

        @Override
        public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
            code = requestCode;
            // The result is decoded only when the result code is RESULT_OK, so a cancelled menu
            // leaves item null.
            item = resultCode == Activity.RESULT_OK ? WebViewMenu.parseResult(data) : null;
        }
    }

    @Test
    public void pickedItemReachesTargetWithItsHit() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Target target = new Target();
        activity.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();
        String link = "https://example.org/a";
        // Both items carry the same link and hit type and differ only in id and title, so the id
        // assertion shows which row was delivered.
        ContextMenuDialog menu = new WebViewMenu.Builder()
                .addItem(R.id.action_link_open, R.string.action_link_open, link, WebView.HitTestResult.SRC_ANCHOR_TYPE)
                .addItem(R.id.action_link_copy, R.string.action_link_copy, link, WebView.HitTestResult.SRC_ANCHOR_TYPE)
                .build();
        // The target is set before the menu is added, so the result routing is in place by the
        // time the dialog exists.
        menu.setTarget(target, RequestCode.CONTEXT_MENU);
        activity.getSupportFragmentManager().beginTransaction().add(menu, "menu").commitNow();

        ListView list = ((AlertDialog) menu.getDialog()).getListView();
        // Position 1 is the second item added, the copy action; passing id 1 matches that
        // position.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Lets any result delivery posted to the main looper reach the target before the
        // assertions run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(RequestCode.CONTEXT_MENU, target.code);
        assertEquals(R.id.action_link_copy, target.item.getId());
        assertEquals(link, target.item.getExtra());
        assertEquals(WebView.HitTestResult.SRC_ANCHOR_TYPE, target.item.getType());
    }
}
