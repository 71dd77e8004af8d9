/*
 * Robolectric tests of single parts of the mail screen, each built directly against the
 * application after InstallConfiguration.settleStart. They cover the render bridge's script
 * injection and its hand-off of callbacks to the main thread, the image presenter under the image
 * loading preference, and the copy-to-clipboard long press. They also cover the footer's section
 * holder with its state card, smart reply loading through a host fragment, and saving a body image
 * to a file. Listener stubs append short words to the shared calls list and the tests assert its
 * exact contents, so the order of callbacks is part of what is checked.
 */
package ru.pelraro.fragments.mailbox;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.my.mail.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import mailserver.MailStore;

import ru.pelraro.InstallConfiguration;
import ru.pelraro.MailApplication;
import ru.pelraro.StubMailbox;
import ru.pelraro.mailbox.content.MailInfo;
import ru.pelraro.mailbox.content.MetaContact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageScreenPartsTest {

    private MailApplication app;
    /**
     * JUnit builds a new instance for each test method, so this list starts empty in every test;
     * within one test all recorders and listeners share it, and their entries interleave in call
     * order.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        app = (MailApplication) RuntimeEnvironment.getApplication();
        InstallConfiguration.settleStart(app);
    }

    @Test
    public void renderBridgeAddsItsScriptsAndReportsThePageOnTheMainThread() throws Exception {
        String html = MessageRenderJsBridge.appendScripts(app, "<html><head></head><body>Hi</body></html>");
        int renderer = html.indexOf("contentLoaded();");
        int listeners = html.indexOf("function contentLoaded()");
        // The renderer call must come before the listener function, and the page must still end
        // with the original body, so the scripts go in ahead of the body; both indexOf results
        // must also be found for the check to pass.
        assertTrue(html, renderer > 0 && listeners > renderer && html.endsWith("<body>Hi</body></html>"));

        final MessageRenderJsBridge bridge = new MessageRenderJsBridge(new MessageRenderJsBridge.RenderStatusListener() {
            @Override
            public void onMessageHeightComputed(int height) {
                // The appended boolean records whether the callback ran on the main looper, so
                // "height 1600true" means it did.
                calls.add("height " + height + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onMessageLoaded(int height) {
                calls.add("loaded " + height + (Looper.myLooper() == Looper.getMainLooper()));
            }
        });
        // The bridge methods are called from a thread other than the main one, so the expected
        // "true" suffixes show the bridge hands its calls over to the main looper.
        Thread js = new Thread(new Runnable() {
            @Override
            public void run() {
                bridge.messageHeightComputed(1600);
                bridge.messageLoaded(1700);
            }
        });
        js.start();
        js.join();
        // The join makes sure both calls have been made, and idling the main looper runs what they
        // posted; without it the list would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[height 1600true, loaded 1700true]", calls.toString());
    }

    @Test
    public void imagesWaitForTheUserUnderTheOnRequestPolicyAndFollowPolicyChanges() {
        // commit writes synchronously, so the policy is in place before the mode manager reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("images_loading_policy", "ON_REQUEST").commit();
        MailViewImagePresenter presenter = new MailViewImagePresenterImpl(
                new ImageLoaderModeManagerImpl(PreferenceManager.getDefaultSharedPreferences(app), app), recorder());
        presenter.resume();
        assertFalse(presenter.loadImages());
        presenter.onShowImagesClicked();
        // The three entries recorded across resume, loadImages and the click must appear in
        // exactly this order; loadImages itself answered false under ON_REQUEST.
        assertEquals("[blocked, allowed, rendered]", calls.toString());

        // A second presenter given the first's saved state loads images at once and fires no
        // callback, so the user's choice survives a state restore.
        MailViewImagePresenter restored = new MailViewImagePresenterImpl(
                new ImageLoaderModeManagerImpl(PreferenceManager.getDefaultSharedPreferences(app), app), recorder());
        restored.restoreState(presenter.getSavedState());
        calls.clear();
        assertTrue(restored.loadImages());
        assertEquals("[]", calls.toString());

        presenter.release();
        MailViewImagePresenter fresh = new MailViewImagePresenterImpl(
                new ImageLoaderModeManagerImpl(PreferenceManager.getDefaultSharedPreferences(app), app), recorder());
        fresh.resume();
        fresh.loadImages();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("images_loading_policy", "ALWAYS").commit();
        // Only the fresh presenter's three entries appear after the switch to ALWAYS, so neither
        // the released presenter nor the restored one, never resumed, adds anything when the
        // policy changes.
        assertEquals("[blocked, allowed, rendered]", calls.toString());
    }

    @Test
    public void longPressCopiesTheTextAndSaysSo() {
        TextView subject = new TextView(app);
        // The clip label comes from the string resource and the text from the listener's argument;
        // the assertion below joins the label and the first item's text with ": ".
        subject.setOnLongClickListener(new CopyToClipboardLongClickListener(R.string.clipboard_label_subject, "Quarterly report"));
        assertTrue(subject.performLongClick());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Subject: Quarterly report", clipboard.getPrimaryClip().getDescription().getLabel() + ": "
                + clipboard.getPrimaryClip().getItemAt(0).getText());
        assertEquals(app.getString(R.string.copied_to_clipboard_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void footerShowsTheStateCardAmongItsSectionsInTheirOrder() {
        // The listener records each content height change, and two are expected, one for each
        // section added.
        SectionHolder<FooterSections> footer = new SectionHolder<>(app, new SectionHolder.Listener() {
            @Override
            public void onContentHeightChanged() {
                calls.add("changed");
            }
        });
        // createCard builds and binds a real card view, so a click on its action button reaches
        // these callbacks; only the add-contact click is triggered here.
        MailFooterState.MailFooterCallbacks callbacks = new MailFooterState.MailFooterCallbacks() {
            @Override
            public MailFooterCardView createCard(MailInfo info, View.OnClickListener openMailListener) {
                MailFooterCardView card = new MailFooterCardView(app);
                card.bind(info, openMailListener);
                return card;
            }

            @Override
            public void onUnsubscribeClick() {
                calls.add("unsubscribe");
            }

            @Override
            public void onAddContactClick() {
                calls.add("add contact");
            }
        };
        MetaContact contact = MetaContact.parse("{\"email\": \"ann@example.org\", \"name\": \"Ann\", \"about\": \"Sales\"}");
        // Applying ADD_CONTACT for the address and the parsed contact puts a card section into the
        // footer.
        MailFooterState.ADD_CONTACT.apply(app, "ann@example.org", contact, callbacks, footer);
        TextView smartReply = new TextView(app);
        footer.showSection(smartReply, FooterSections.SMART_REPLY);

        ViewGroup sections = (ViewGroup) footer.getFooterView();
        assertEquals(2, sections.getChildCount());
        // The smart reply section is added after the card but sits at child 0, so a section's
        // place follows its kind and not the order of the calls.
        assertTrue(((ViewGroup) sections.getChildAt(0)).indexOfChild(smartReply) >= 0);
        MailFooterCardView card = (MailFooterCardView) ((ViewGroup) sections.getChildAt(1)).getChildAt(1);
        // The description joins the address and the contact's "about" value with a newline.
        assertEquals("ann@example.org\nSales", ((TextView) card.findViewById(R.id.footer_card_description)).getText().toString());
        assertEquals("Add to contacts", ((TextView) card.findViewById(R.id.footer_card_action)).getText().toString());
        card.findViewById(R.id.footer_card_action).performClick();
        assertEquals("[changed, changed, add contact]", calls.toString());

        // DISABLED takes the card away but leaves a blank frame and the smart reply section in
        // place.
        MailFooterState.DISABLED.apply(app, "ann@example.org", contact, callbacks, footer);
        assertFalse(footer.hasSection(FooterSections.CARD));
        assertTrue(footer.hasSection(FooterSections.BLANK_FRAME) && footer.hasSection(FooterSections.SMART_REPLY));
    }

    @Test
    public void smartRepliesOfAMessageComeFromTheServerToItsScreen() throws Exception {
        // The finally block stops the stub server even when the wait or an assertion fails.
        StubMailbox mailbox = new StubMailbox(app);
        try {
            MailStore.Message message = mailbox.account.addMessage(0, null, "ann@example.org", "Lunch?", "Shall we?");
            // The replies are set on the stored message, so what the host receives has to come
            // through the server.
            message.smartReplies.addAll(Arrays.asList("Yes", "Not today"));
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            final ReplyHost host = new ReplyHost();
            // commitNow attaches the host synchronously, so it is in place before the event is
            // posted to it.
            activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
            // The event carries only the message id, and its result reaches the host through
            // onSmartRepliesLoaded.
            host.postEvent(new LoadSmartReplyEvent<>(host, message.id));
            StubMailbox.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !host.replies.isEmpty();
                }
            });
            assertEquals("[Yes, Not today]", host.replies.toString());
        } finally {
            mailbox.stop();
        }
    }

    @Test
    public void bodyImageIsSavedIntoItsFileOrTheErrorIsShown() throws Exception {
        // The permission is granted first, so writing under external storage is not refused.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File source = new File(app.getCacheDir(), "picture.png");
        // Three bytes, so the length check below shows the whole file was copied.
        Files.write(source.toPath(), new byte[]{1, 2, 3});
        final File target = new File(app.getExternalFilesDir(null), "saved/attach.png");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final ReplyHost host = new ReplyHost();
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();

        host.postEvent(new SaveImage(host, source.toURI().toString(), target.getPath()));
        StubMailbox.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !host.replies.isEmpty();
            }
        });
        assertEquals("[" + target.getPath() + "]", host.replies.toString());
        assertEquals(3, target.length());
        // The toast names the target's parent directory, the subdirectory under the external files
        // directory.
        assertEquals("File saved in " + target.getParent(), ShadowToast.getTextOfLatestToast());

        // The source file does not exist, so the wait is for the failure toast, and replies stays
        // at one entry because onSuccess is not reached.
        host.postEvent(new SaveImage(host, new File(app.getCacheDir(), "gone.png").toURI().toString(), target.getPath()));
        StubMailbox.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Could not load file");
            }
        });
        assertEquals(1, host.replies.size());
    }

    /**
     * Bound to the stub account's login; on success it appends the saved file's path to the host's
     * replies, which the save test waits on.
     */
    private static class SaveImage extends LoadImageEvent<ReplyHost> {
        SaveImage(ReplyHost host, String url, String destination) {
            super(host, StubMailbox.LOGIN, url, destination);
        }

        @Override
        void onSuccess(ReplyHost host, String url, File loadedImage) {
            host.replies.add(loadedImage.getPath());
        }
    }

    /**
     * Collects in replies both the smart replies delivered through the callback and the paths
     * added by SaveImage.
     */
    public static class ReplyHost extends FilterSettingsFragment implements LoadSmartReplyEvent.SmartReplyCallback {
        final List<String> replies = new ArrayList<>();

        @Override
        public void onSmartRepliesLoaded(List<String> smartReplies) {
            replies.addAll(smartReplies);
        }
    }

    /**
     * Maps each edit mode callback to a word in calls, which the image test asserts on: started
     * gives "blocked", selection change gives "allowed", finished gives "rendered".
     */
    private EditModeCallbacks recorder() {
        return new EditModeCallbacks() {
            @Override
            public void onEditModeStarted() {
                calls.add("blocked");
            }

            @Override
            public void onEditModeFinished() {
                calls.add("rendered");
            }

            @Override
            public void onSelectionChanged() {
                calls.add("allowed");
            }
        };
    }
}
