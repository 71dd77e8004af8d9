/*
 * Shows one mail message and turns the user's taps on it into actions. A long press in the message
 * web view is sorted into an email, link or image target and opens a context-menu dialog. The item
 * picked in that dialog comes back to onContextMenuItemSelected, which copies, opens, shares,
 * saves or searches. Mark and flag actions send a mark event and then log analytics only while the
 * fragment is attached. Nested helpers carry the callbacks for save paths, contact bubbles,
 * toolbar and ad scrolling, and banner placement.
 */
package ru.pelraro.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.my.mail.R;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.AttachStorage;
import ru.pelraro.MailApplication;
import ru.pelraro.ProfileCommandFactory;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.AnalyticsTracker2;
import ru.pelraro.analytics.DetachedContext;
import ru.pelraro.ctrl.dialogs.ContextMenuDialog;
import ru.pelraro.ctrl.dialogs.WebViewMenu;
import ru.pelraro.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.fragments.adapter.AdsBannerAdapter;
import ru.pelraro.fragments.adapter.AttachmentsAdapter;
import ru.pelraro.fragments.adapter.BannerLoader;
import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.fragments.adapter.MessageHeaderAdapter;
import ru.pelraro.fragments.mailbox.newmail.BubbleView;
import ru.pelraro.fragments.utils.FragmentStateKeeper;
import ru.pelraro.fragments.view.BubblePopupWindow;
import ru.pelraro.mailapp.chrometabs.ChromeTabsLauncher;
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.event.LoadHeaderInfoEvent;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.ActionBarController;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.SearchActivity;
import ru.pelraro.ui.writemail.SharingActivity;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.uikit.dialog.ProgressDialogFragment;
import ru.pelraro.uikit.toolbar.scroll.AnimationTarget;
import ru.pelraro.uikit.toolbar.scroll.ScrollAnimator;
import ru.pelraro.uikit.toolbar.scroll.ScrollController;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.ErrorSnackbarBuilder;
import ru.pelraro.util.MessageBuilder;
import ru.pelraro.util.export.MessageExportLoader;
import ru.pelraro.util.export.MessageExporter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.email.EmailToken;
import ru.pelraro.view.letterview.LetterView;

@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks, MailWebView.ActionModeListener, MessageHeaderAdapter.Listener, AttachmentsAdapter.Listener, LoadSmartReplyEvent.SmartReplyCallback, MailFooterState.MailFooterCallbacks, MessageLoadListener, SectionedFooter.Callback, ReadMessageHost, MessageActionsListener, EditModeCallbacks, BubblePopupWindow.Listener, LoadHeaderInfoEvent.Receiver {

    private CheckableImageView checkView;

    private boolean checkedState;

    private ActionBarController actionBarController;

    private LetterView firstLetterView;

    private LetterView secondLetterView;

    private LetterView ccAddressBlock;

    private View ccDividerTop;

    private View emptyView;

    private View addContactView;

    private View contentView;

    private ImageLoaderController imageLoaderController;

    private MailApplication application;

    private CommonDataManager dataManager;

    private FragmentStateKeeper stateKeeper;

    private ScrollController toolbarScrollController;

    private MessageExporter loaderFactory;

    /**
     * Stays null until a listener is assigned, so callers must check it before use.
     */
    @Nullable
    private AnalyticsEventListener analyticsEventListener;

    /**
     * Null until a message has loaded; isMessageLoaded and the export loader depend on it being
     * set.
     */
    @Nullable
    private MailMessageContent messageContent;

    private HeaderInfo headerInfo;

    private MailMessageContainer messageContainer;

    private MailWebView webView;

    private ProgressDialogFragment progressDialog;

    private ViewGroup bannerContainer;

    private SectionedFooter<FooterSections> footerState;

    /**
     * The attachment the user last picked; saved under "selected_attach" and may be null.
     */
    private AttachInformation selectedAttach = null;

    /**
     * Starts at INITIALIZATION_STARTED; INITIALIZATION_ERROR makes isMessageLoaded false even when
     * content is present.
     */
    private State state = State.INITIALIZATION_STARTED;

    private MessageViewTracker viewTracker = new MessageViewTracker();

    private AdsSession adsSession = new AdsSession();

    /**
     * Keeps the image URL from saveImage until the file browser returns a target path.
     */
    private SaveTargetDispatcher attachSaveDispatcher = new SaveTargetDispatcher();

    public void onSubjectLoaded(Loader<String> loader, String subject) {
        // Destroys the loader by its id before showing the result, so a later request with the
        // same id builds a fresh loader instead of getting this cached subject again.
        getLoaderManager().destroyLoader(loader.getId());
        MessageBuilder.from(getContext())
                .create()
                .text(subject)
                .longDuration()
                .show();
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Ad session state is saved before the superclass call, then three extras are added to the
        // same bundle.
        adsSession.saveState();
        super.onSaveInstanceState(outState);
        outState.putSerializable("selected_attach", selectedAttach);
        outState.putBoolean("menu_visibility", isMenuVisible());
        outState.putParcelable("extra_image_loader_state", imageLoaderController.getSavedState());
    }

    public HeaderInfo getHeaderInfo() {
        return headerInfo;
    }

    @Nullable
    public MailMessageContent getMessageContent() {
        return messageContent;
    }

    public boolean isMessageLoaded() {
        // Both conditions must hold: content alone does not count as loaded if initialization
        // ended in an error.
        return messageContent != null && state != State.INITIALIZATION_ERROR;
    }

    protected View getMainView() {
        // Returns the add-contact view as the main view.
        return addContactView;
    }

    protected LetterView getSecondLetterView() {
        return secondLetterView;
    }

    protected LetterView getFirstLetterView() {
        return firstLetterView;
    }

    protected LetterView getThirdLetterView() {
        // Returns the cc address block as the third letter view.
        return ccAddressBlock;
    }

    protected WebView getWebView() {
        return webView;
    }

    protected View getHeaderView() {
        // Returns the top cc divider as the header view.
        return ccDividerTop;
    }

    protected View getFooterView() {
        // Returns the empty view as the footer view.
        return emptyView;
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only long presses on the message web view build a menu; other views get nothing here.
        if (v.getId() == webView.getId()) {
            WebViewMenu.Builder menuBuilder = new WebViewMenu.Builder();
            String extra = getHitTestExtra();
            int type = getHitTestType();
            // Email is checked first because extractEmail also accepts a link that carries a
            // mailto address, so such a link gets email actions and not plain link actions.
            if (isEmailTarget(extra, type)) {
                addEmailActions(menuBuilder, extra, type);
            } else if (isLinkTarget(extra, type)) {
                addLinkActions(menuBuilder, extra, type);
            } else if (isImageTarget(extra, type)) {
                addImageActions(menuBuilder, extra, extra, type);
            } else {
                // A hit that is none of the three kinds, such as type 0 when there is no hit
                // result, shows no menu at all.
                return;
            }
            showContextMenu(menuBuilder);
        }
    }

    @Nullable
    private String getHitTestExtra() {
        // Reads the hit test result separately from getHitTestType; the two calls are expected to
        // see the same last touch.
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        return hitTestResult != null ? hitTestResult.getExtra() : null;
    }

    @Nullable
    private int getHitTestType() {
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        // Falls back to 0, which is WebView.HitTestResult.UNKNOWN_TYPE, so no target check
        // matches.
        return hitTestResult != null ? hitTestResult.getType() : 0;
    }

    private void showContextMenu(WebViewMenu.Builder menuBuilder) {
        ContextMenuDialog contextMenu = menuBuilder.build();
        // The dialog reports the chosen item back to this fragment under RequestCode.CONTEXT_MENU.
        contextMenu.setTarget(this, RequestCode.CONTEXT_MENU);
        // commitAllowingStateLoss keeps the commit from throwing if the activity state was already
        // saved; the dialog could then be lost on restore.
        getFragmentManager().beginTransaction().add(contextMenu, "CONTEXT_MENU_FRAGMENT").commitAllowingStateLoss();
    }

    private void addEmailActions(WebViewMenu.Builder menuBuilder, String email, int type) {
        // Each item stores the raw hit extra and type, so the handler can pull the address out
        // again when the item is picked.
        menuBuilder.addItem(R.id.action_email_copy, R.string.action_email_copy, email, type);
        menuBuilder.addItem(R.id.action_email_send, R.string.action_email_send, email, type);
        menuBuilder.addItem(R.id.action_email_find, R.string.action_email_find, email, type);
    }

    private void addLinkActions(WebViewMenu.Builder menuBuilder, String link, int type) {
        menuBuilder.addItem(R.id.action_link_open, R.string.action_link_open, link, type);
        menuBuilder.addItem(R.id.action_link_copy, R.string.action_link_copy, link, type);
        menuBuilder.addItem(R.id.action_link_share, R.string.action_link_share, link, type);
    }

    private void addImageActions(WebViewMenu.Builder menuBuilder, String imageUrl, String link, int type) {
        // Image menus start with the three link items, then get the image URL as their title and
        // four image items.
        addLinkActions(menuBuilder, link, type);
        menuBuilder.setTitle(imageUrl);
        menuBuilder.addItem(R.id.action_image_save, R.string.action_image_save, link, type);
        menuBuilder.addItem(R.id.action_image_save_as, R.string.action_image_save_as, link, type);
        menuBuilder.addItem(R.id.action_image_share, R.string.action_image_share, link, type);
        menuBuilder.addItem(R.id.action_image_open, R.string.action_image_open, link, type);
    }

    private static boolean isEmailTarget(String extra, int type) {
        return extractEmail(extra, type) != null;
    }

    private static boolean isLinkTarget(String extra, int type) {
        // A link needs an anchor hit whose text matches the platform web URL pattern; a null extra
        // never counts.
        return extra != null && type == WebView.HitTestResult.SRC_ANCHOR_TYPE && Patterns.WEB_URL.matcher(extra).matches();
    }

    private static boolean isImageTarget(String extra, int type) {
        return extra != null && isImageType(type) && Patterns.WEB_URL.matcher(extra).matches();
    }

    private static boolean isImageType(int type) {
        // Both a plain image and an image inside a link count as image hits.
        return type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE;
    }

    /*
     * Returns the address of an email hit, or of a link that points to a mailto: address.
     */
    @Nullable
    private static String extractEmail(String extra, int type) {
        String email;
        // A direct email hit returns the extra as it is.
        if (extra != null && type == WebView.HitTestResult.EMAIL_TYPE) {
            email = extra;
        } else if (isLinkTarget(extra, type)) {
            String mailtoUrl = MailtoParser.extractMailto(extra);
            if (mailtoUrl != null) {
                email = mailtoUrl.substring("mailto:".length());
            } else {
                email = null;
            }
        } else {
            email = null;
        }
        return email;
    }

    public boolean onContextMenuItemSelected(WebViewMenu.Item menuItem) {
        boolean handled = true;
        // The email items recompute the address from the stored extra and type, because the item
        // carries the raw hit text and not the address.
        switch (menuItem.getId()) {
            case R.id.action_email_copy:
                copyEmail(extractEmail(menuItem.getExtra(), menuItem.getType()));
                break;
            case R.id.action_email_find:
                searchFromSender(extractEmail(menuItem.getExtra(), menuItem.getType()));
                break;
            case R.id.action_email_send:
                composeEmail(extractEmail(menuItem.getExtra(), menuItem.getType()));
                break;
            case R.id.action_image_open:
                openImage(menuItem.getExtra());
                break;
            case R.id.action_image_save:
                // Quick save writes under the fixed name "attach.png" in the app's attachment
                // directory, the same path that open and share use.
                File saveToFile = new File(AttachStorage.from(getAppContext()).getAttachDir(), "attach.png");
                runEvent(new LoadBodyImageEvent(this, menuItem.getExtra(), saveToFile.getAbsolutePath()));
                break;
            case R.id.action_image_save_as:
                saveImage(menuItem.getExtra());
                break;
            case R.id.action_image_share:
                shareImage(menuItem.getExtra());
                break;
            case R.id.action_link_copy:
                copyLink(menuItem.getExtra());
                break;
            case R.id.action_link_open:
                openLink(menuItem.getExtra());
                break;
            case R.id.action_link_share:
                shareLink(menuItem.getExtra());
                break;
            default:
                // Returns false for ids outside this menu so the caller can try other handlers.
                handled = false;
        }
        return handled;
    }

    private class AttachSaveCallback implements SaveTarget {

        private final AttachInformation attachInfo;

        AttachSaveCallback(AttachInformation attachInfo) {
            this.attachInfo = attachInfo;
        }

        @Override
        public void onPathChosen(String path) {
            // Uses messageContent.getId(), so a path must only arrive after a message has loaded.
            runEvent(new SaveAttachEvent(MailViewFragment.this, attachInfo, messageContent.getId(), account, path));
        }
    }

    private class BodyImageCallback implements SaveTarget {

        private final String imageBaseUrl;

        public BodyImageCallback(String imageBaseUrl) {
            this.imageBaseUrl = imageBaseUrl;
        }

        @Override
        public void onPathChosen(String path) {
            // Appends the fixed file name to the chosen folder, so "/sdcard/Download" becomes
            // "/sdcard/Download/attach.png".
            runEvent(new LoadBodyImageEvent(MailViewFragment.this, imageBaseUrl, path + "/attach.png"));
        }
    }

    private void saveImage(String imageBaseUrl) {
        // The URL is stored before the browser opens so it is there when the chosen path comes
        // back.
        attachSaveDispatcher.setImageUrl(imageBaseUrl);
        openFileBrowser();
    }

    private void openFileBrowser() {
        runEvent(new OpenFileBrowserEvent(this));
    }

    private void startSafely(Intent intent) {
        // A null intent is skipped; if no activity can handle the intent or permission is refused,
        // an error snackbar is shown instead of a crash.
        if (intent != null) {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException | SecurityException e) {
                ErrorSnackbarBuilder.from(getContext())
                        .create()
                        .text(R.string.application_unavailable_to_open_this_file)
                        .show();
            }
        }
    }

    private void openImage(String imageUrl) {
        File saveToFile = new File(AttachStorage.from(getAppContext()).getAttachDir(), "attach.png");
        LoadBodyImageEvent openEvent = new LoadBodyImageEvent(this, imageUrl, saveToFile.getAbsolutePath());
        // The same download as a quick save, marked OPEN so the loaded file is then opened.
        openEvent.setAction(ActionOnAttach.OPEN);
        runEvent(openEvent);
    }

    private void shareImage(String imageUrl) {
        File saveToFile = new File(AttachStorage.from(getAppContext()).getAttachDir(), "attach.png");
        LoadBodyImageEvent shareEvent = new LoadBodyImageEvent(this, imageUrl, saveToFile.getAbsolutePath());
        // The same download, marked SHARE so the loaded file is then offered for sharing.
        shareEvent.setAction(ActionOnAttach.SHARE);
        runEvent(shareEvent);
    }

    private void copyLink(String link) {
        new CopyToClipboardLongClickListener(R.string.clipboard_label_url, link, R.string.copied_to_clipboard_toast_url).copyToClipboard(getActivity());
    }

    private void openLink(String link) {
        // Opens the link through the Chrome tabs launcher and not a plain view intent.
        ChromeTabsLauncher.forUrl(link).open(getActivity());
    }

    private void shareLink(String link) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, link);
        shareIntent.setType("text/plain");
        // Shares the link as plain text through the system chooser flow of ACTION_SEND.
        startActivity(shareIntent);
    }

    @Override
    public void copyEmail(String email) {
        new CopyToClipboardLongClickListener(R.string.clipboard_label_email, email, R.string.copied_to_clipboard_toast_email).copyToClipboard(getActivity());
    }

    @Override
    public void writeEmail(EmailToken email) {
        // Passes the token's string form, the same text used for the contact info, to the compose
        // screen.
        composeEmail(email.toString());
    }

    public void composeEmail(String email) {
        // Targets SharingActivity inside this app's own package, with the address as a one-element
        // EXTRA_EMAIL array, so the send intent never leaves the app.
        startActivity(WriteActivity.createIntent(Intent.ACTION_SEND)
                .setClass(getActivity(), SharingActivity.class)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .setType("text/plain")
                .setPackage(getActivity().getPackageName())
                .putExtra(Intent.EXTRA_EMAIL, new String[]{email}));
    }

    @Override
    public void searchFromSender(String email) {
        startActivity(new Intent(getActivity(), SearchActivity.class)
                .putExtra("extra_search_query", (Parcelable) MailboxSearch.createSearchForFrom(email))
                .putExtra("extra_search_type", SearchMailsFragment.SearchType.FROM.toString())
                .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    @Analytics
    private void markUnread() {
        // The mark event is sent first; the analytics below never block or change it.
        runEvent(new MarkMessageEvent(this, MarkOperation.UNREAD_SET, createEditorFactory()));
        final ContextWrapper context;
        // When detached, a DetachedContext marks that no tracker may be reached, and the
        // instanceof check below then skips sending.
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new DetachedContext();
        }
        // Insertion-ordered maps keep the keys in the order they are put; the short map gets
        // Action and Thread, the full one also message_id and account.
        final Map<String, String> shortAnalyticsParams = new LinkedHashMap<>();
        final Map<String, String> fullAnalyticsParams = new LinkedHashMap<>();
        String action = "MarkUnread";
        fullAnalyticsParams.put("Action", action);
        shortAnalyticsParams.put("Action", action);
        String threadAllowed = String.valueOf(isThreadEnabled());
        fullAnalyticsParams.put("Thread", threadAllowed);
        shortAnalyticsParams.put("Thread", threadAllowed);
        fullAnalyticsParams.put("message_id", String.valueOf(getMailMessageId()));
        fullAnalyticsParams.put("account", String.valueOf(getAccount()));
        // Both the short and the detailed event go out under the same "Message_Action" name, but
        // only when an activity was available.
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker2 tracker = AnalyticsTracker.from(context);
            tracker.sendEvent("Message_Action", shortAnalyticsParams);
            tracker.sendDetailedEvent("Message_Action", fullAnalyticsParams);
        }
    }

    @Analytics
    private void markRead() {
        // Same pattern as markUnread, with UNREAD_UNSET and the action name "MarkRead".
        runEvent(new MarkMessageEvent(this, MarkOperation.UNREAD_UNSET, createEditorFactory()));
        final ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new DetachedContext();
        }
        final Map<String, String> shortAnalyticsParams = new LinkedHashMap<>();
        final Map<String, String> fullAnalyticsParams = new LinkedHashMap<>();
        String action = "MarkRead";
        fullAnalyticsParams.put("Action", action);
        shortAnalyticsParams.put("Action", action);
        String threadAllowed = String.valueOf(isThreadEnabled());
        fullAnalyticsParams.put("Thread", threadAllowed);
        shortAnalyticsParams.put("Thread", threadAllowed);
        fullAnalyticsParams.put("message_id", String.valueOf(getMailMessageId()));
        fullAnalyticsParams.put("account", String.valueOf(getAccount()));
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker2 tracker = AnalyticsTracker.from(context);
            tracker.sendEvent("Message_Action", shortAnalyticsParams);
            tracker.sendDetailedEvent("Message_Action", fullAnalyticsParams);
        }
    }

    @Analytics
    private void unflagMessage() {
        // Same pattern as markUnread, with FLAG_UNSET and the action name "MarkUnflag".
        runEvent(new MarkMessageEvent(this, MarkOperation.FLAG_UNSET, createEditorFactory()));
        final ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new DetachedContext();
        }
        final Map<String, String> shortAnalyticsParams = new LinkedHashMap<>();
        final Map<String, String> fullAnalyticsParams = new LinkedHashMap<>();
        String action = "MarkUnflag";
        fullAnalyticsParams.put("Action", action);
        shortAnalyticsParams.put("Action", action);
        String threadAllowed = String.valueOf(isThreadEnabled());
        fullAnalyticsParams.put("Thread", threadAllowed);
        shortAnalyticsParams.put("Thread", threadAllowed);
        fullAnalyticsParams.put("message_id", String.valueOf(getMailMessageId()));
        fullAnalyticsParams.put("account", String.valueOf(getAccount()));
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker2 tracker = AnalyticsTracker.from(context);
            tracker.sendEvent("Message_Action", shortAnalyticsParams);
            tracker.sendDetailedEvent("Message_Action", fullAnalyticsParams);
        }
    }

    @Analytics
    private void flagMessage() {
        // Same pattern as markUnread, with FLAG_SET and the action name "MarkFlag".
        runEvent(new MarkMessageEvent(this, MarkOperation.FLAG_SET, createEditorFactory()));
        final ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new DetachedContext();
        }
        final Map<String, String> shortAnalyticsParams = new LinkedHashMap<>();
        final Map<String, String> fullAnalyticsParams = new LinkedHashMap<>();
        String action = "MarkFlag";
        fullAnalyticsParams.put("Action", action);
        shortAnalyticsParams.put("Action", action);
        String threadAllowed = String.valueOf(isThreadEnabled());
        fullAnalyticsParams.put("Thread", threadAllowed);
        shortAnalyticsParams.put("Thread", threadAllowed);
        fullAnalyticsParams.put("message_id", String.valueOf(getMailMessageId()));
        fullAnalyticsParams.put("account", String.valueOf(getAccount()));
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker2 tracker = AnalyticsTracker.from(context);
            tracker.sendEvent("Message_Action", shortAnalyticsParams);
            tracker.sendDetailedEvent("Message_Action", fullAnalyticsParams);
        }
    }

    private View createBubbleView(EmailToken token) {
        // Inflated with no parent, so the caller must add the view to a container itself.
        BubbleView view = (BubbleView) getActivity().getLayoutInflater().inflate(R.layout.bubble_item, null);
        view.setBubbleType(0);
        // A tap shows the contact info for the token, and a long press opens the bubble popup
        // under the view.
        view.setOnClickListener(new ItemClickListener(token));
        view.setOnLongClickListener(new AttachLongClickListener(token));
        ((TextView) view.findViewById(R.id.text)).setText(token.getDisplayName());
        ImageView imageView = (ImageView) view.findViewById(R.id.left_icon);
        // The avatar is loaded by the token's email, with its name passed along for the
        // placeholder.
        ProfileCommandFactory.from(application).forEmail(token.getEmail()).loadAvatar(imageView, token.getName(), getActivity());
        return view;
    }

    private void onItemClicked(EmailToken token) {
        actionBarController.showContactInfo(new ContactInfoFragment.ContactInfo(token.getName(), token.getEmail(), token.toString()));
    }

    private void showBubblePopup(View view, EmailToken item) {
        new BubblePopupWindow(getActivity(), item, this).showAsDropDown(view, 0, 0);
    }

    private void setCheckedState(boolean checked) {
        checkView.setChecked(checked);
        // Re-enables the check view every time the checked state is set.
        checkView.setEnabled(true);
    }

    @Override
    public void onActionModeStarted() {
        // Header padding changes while text-selection action mode is shown and goes back when it
        // ends.
        updateHeaderPadding(true);
    }

    @Override
    public void onActionModeFinished() {
        updateHeaderPadding(false);
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        // Relies on the message being loaded; an empty or null subject becomes the localized
        // empty-subject text before the export loader starts.
        String subject = getMessageContent().getSubject();
        if (TextUtils.isEmpty(subject)) {
            subject = getString(R.string.mailbox_mailmessage_empty_subject);
        }
        return new MessageExportLoader(getAppContext(), loaderFactory, subject);
    }

    static class BannerState {

        private final boolean enabled;

        /**
         * Stores the negation of the flag; a null Boolean throws NullPointerException on unboxing.
         */
        BannerState(Boolean disabled) {
            this.enabled = !disabled;
        }

        public String getBannerType(String bannerType) {
            // Ignores its argument and returns "banner" for any input.
            return "banner";
        }

        public boolean isEnabled() {
            return enabled;
        }

    }

    private class ItemClickListener implements View.OnClickListener {

        private final EmailToken item;

        private ItemClickListener(EmailToken item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Forwards to onItemClicked, which opens the contact info card for this token.
            onItemClicked(item);
        }

    }

    private class AttachLongClickListener implements View.OnLongClickListener {

        private final EmailToken attachItem;

        private AttachLongClickListener(EmailToken token) {
            this.attachItem = token;
        }


        @Override
        public boolean onLongClick(View view) {
            showBubblePopup(view, attachItem);
            // Returning true consumes the long press, so the normal click listener does not also
            // fire.
            return true;
        }
    }

    public static class ToolbarScrollListener implements ScrollRegistry.OnScrollListener {

        private final ScrollAnimator bubbleAdapter;

        public ToolbarScrollListener(Context context, AnimationTarget adapter) {
            // Wraps the given animation target so each scroll step can move it.
            this.bubbleAdapter = new ScrollAnimator(context, adapter);
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer containers, int dx, int dy) {
            // Only the vertical delta drives the animation; horizontal scroll is ignored.
            bubbleAdapter.onScroll(dy);
            // Always stays registered, so it hears every later scroll.
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    /**
     * A do-nothing load listener for places that need one but react to no load events.
     */
    private static class EmptyAdsListener implements MessageLoadListener {

        @Override
        public void onMessageLoadStarted() {
        }

        @Override
        public void onMessageLoaded(MailMessageContent messageContent, @Nullable BannersContent bannersContent, @Nullable BannersContent newMailBanner) {
        }

        @Override
        public void onMessageLoadFailed(boolean isProfile) {
        }

        @Override
        public void onFolderAccessDenied() {
        }

    }

    private static class AdBannerHolder {

        @NonNull
        private final PublisherAdView adView;

        @NonNull
        private final ViewGroup container;

        AdBannerHolder(@NonNull Context context, @NonNull PublisherAdView adView) {
            this.adView = adView;
            // The container is inflated with no parent; callers attach it through getContainer.
            container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.google_dfp_banner_container, null);
            addPublisherView();
        }

        private void addPublisherView() {
            // The ad fills the container width and takes only the height it needs.
            adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            container.addView(adView);
        }

        ViewGroup getContainer() {
            return container;
        }

        PublisherAdView getAdView() {
            return adView;
        }

    }

    private static class AdScrollListener implements ScrollRegistry.OnScrollListener {

        @NonNull
        private AdsBannerAdapter.ScrollCallback callback;

        AdScrollListener(@NonNull AdsBannerAdapter.ScrollCallback callback) {
            this.callback = callback;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer containers, int dx, int dy) {
            // Tells the banner callback about every parent scroll, whatever its deltas.
            callback.onParentScrolled();
            return ScrollRegistry.ListenerState.LISTENING;
        }

    }

    private class ReadEmailBannerAdapter extends BannerPositionTracker {

        ReadEmailBannerAdapter(Context context, Advertising.Location location, BannerLoader bannerLoader) {
            super(context, location, bannerLoader);
        }

        @Override
        void applyScroll(BannersAdapter.BannerHolder itemHolder, RectF rect) {
            // Passes the banner's view and its visible rectangle to the footer, which owns the
            // banner layout.
            footerState.setBannerRect(itemHolder.itemView, rect);
        }

    }

    private class PlateClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            // Opens the category change dialog with the PLATE view type, so the choice is tied to
            // the plate view.
            showChangeCategoryDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
        }

    }

}
