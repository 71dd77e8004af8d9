package ru.pelraro.fragments.mailbox;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import mailserver.MailStore;
import ru.pelraro.StubMailbox;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.ui.MailboxActivity;
import ru.pelraro.ui.RequestCode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tapped row of the mail list opens the reader of its folder with the mail's header.
 */
@RunWith(RobolectricTestRunner.class)
public class MailboxFragmentOpensReaderTest {

    private StubMailbox mailbox;

    @Before
    public void setUp() throws Exception {
        mailbox = new StubMailbox(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        mailbox.server.stop();
    }

    @Test
    public void tappedRowStartsTheFolderReaderWithItsHeader() throws Exception {
        final MailStore.Message message = mailbox.account.addMessage(0, null, "Boris <boris@example.org>", "Dinner", "At eight");
        final MailboxActivity activity = Robolectric.buildActivity(MailboxActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                list.draw(new Canvas(Bitmap.createBitmap(Math.max(list.getWidth(), 1), Math.max(list.getHeight(), 1),
                        Bitmap.Config.ARGB_8888)));
                return rowOf(list, "Dinner") != null;
            }
        });
        click(rowOf(list, "Dinner"));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // for a result, so that an edit's undo bar comes back to the list
        assertEquals(RequestCode.READ_MAIL.id(), started.requestCode & 0xffff);
        Intent intent = started.intent;
        assertEquals(activity.getString(R.string.action_read_common_message), intent.getAction());
        HeaderInfo header = intent.getParcelableExtra("extra_mail_header_info");
        assertEquals(message.id, header.getMailMessageId());
        assertEquals("Dinner", header.getSubject());
        ResolveInfo reader = activity.getPackageManager().resolveActivity(intent, 0);
        assertEquals("ru.pelraro.ui.ReadRegularActivity", reader.activityInfo.name);
    }

    private static View rowOf(RecyclerView list, String subject) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), subject)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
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

    private static boolean click(View view) {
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
}
