/*
 * Shows one mail message as a scrolling screen: a header with subject, date, sender and an
 * expandable To/Cc block, an attachment list in a RecyclerView, the HTML body in a MailWebView
 * inside a MailMessageContainer, and footer sections such as smart reply and ad bars. Message data
 * arrives in messageContent and headerInfo. The bind methods copy that data into views that the
 * find methods first look up in headerContainer, so headerContainer must be set before any
 * binding. WebView callbacks feed the rendered content height back into the container, and that
 * height drives the scroll analytics. Performance traces are started and stopped across
 * loadHtmlContent and onPageRendered, so these two run in that order for each load.
 */
package ru.pelraro.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.my.mail.R;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.DetachedContext;
import ru.pelraro.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.fragments.adapter.AttachmentsAdapter;
import ru.pelraro.fragments.adapter.AttachmentsItemDecoration;
import ru.pelraro.fragments.adapter.BannerLoader;
import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.fragments.adapter.FooterAdapter;
import ru.pelraro.fragments.adapter.ScrollTrackingAdapter;
import ru.pelraro.fragments.utils.HiddenBlockAnimator;
import ru.pelraro.fragments.view.BubblePopupWindow;
import ru.pelraro.mailbox.cmd.server.ServerApiConfig;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachCloud;
import ru.pelraro.mailbox.content.AttachCloudStock;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.AttachLink;
import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.AttachmentHelper;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MoneyToViewModelConverter;
import ru.pelraro.mailbox.content.event.LoadHeaderInfoEvent;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.header.HeaderInfoBuilder;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.uikit.dialog.MessageDialog;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.DateFormatter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.email.EmailToken;
import ru.pelraro.utils.email.TokenParser;
import ru.pelraro.view.letterview.LetterView;

@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks,
        MailWebView.ActionModeListener, FooterAdapter.Listener, AttachmentsAdapter.Callback,
        LoadSmartReplyEvent.SmartReplyCallback, MailFooterState.MailFooterCallbacks, WebViewContentListener,
        FooterSectionsController.Listener, MessageViewCallbacks, MessageViewHost, EditModeCallbacks,
        BubblePopupWindow.Listener, LoadHeaderInfoEvent.Receiver {

    private static final Log LOG = Log.getLog(MailViewFragment.class);
    private AttachmentsAdapter adapter;
    private MessageDialog dialog;
    /**
     * The four attachment collections are refilled by bindAttachments from messageContent each
     * time a message is bound. They stay null until then.
     */
    private Collection<Attach> attaches;
    private Collection<AttachCloud> attachCloud;
    private Collection<AttachLink> attachLinks;
    private Collection<AttachCloudStock> attachCloudStocks;
    /**
     * Starts as an empty list so that hasAnyAttaches and shouldRefreshMoneyAttaches can call
     * isEmpty before any message has been bound.
     */
    private Collection<AttachMoney> attachMoney = new ArrayList<>();
    /**
     * The attachment total reported by the content. A value above zero, or any money attachment,
     * makes the attachment list visible.
     */
    private int attachCount;
    private ViewGroup headerContainer;
    private View attachCounterView;
    private TextView attachCountLabel;
    private RecyclerView recyclerView;
    private AttachmentsItemDecoration attachmentsDecoration;
    private View showImagesView;
    private View progressBar;
    private TextView dateView;
    private TextView subjectView;
    private ToggleButton toggleButton;
    private View toDividerTop;
    private LetterView firstLetterView;
    private LetterView secondLetterView;
    private LetterView ccAddressBlock;
    private View ccDividerTop;
    private MailMessageContainer messageContainer;
    /**
     * The sender copied from the content in bindAttachments. AttachSaveCallback reads it when it
     * builds a save event.
     */
    private String fromAddress;
    @Nullable
    private MailMessageContent messageContent;
    private ViewGroup bannerContainer;
    private boolean retryPossible;
    /**
     * Created only together with hiddenBlock, the first time the recipient toggle changes state.
     */
    private HiddenBlockAnimator settingsHelper;
    /**
     * Notified after every content height change, even when no container exists yet.
     */
    private LayoutUpdateNotifier actionHelper = new LayoutUpdateNotifier();
    private ScrollRegistry scrollRegistry = new ScrollRegistry();
    private View retryBlock;
    private MailWebView webView;
    private LinearLayout bottomContainer;
    private HeaderInfo headerInfo;
    /**
     * Null until the recipient toggle first inflates the hidden layout into bottomContainer.
     * bindHeaderInfo rebinds it only once it exists.
     */
    private View hiddenBlock;
    private ImageLoaderController imageLoaderController;
    @Nullable
    private AnalyticsEventListener analyticsListener;
    private View unableToLoadMessageView;
    private View accessDeniedBlock;
    private View addContactView;
    private CheckableImageView checkedImageView;
    /**
     * Supplies the footer view and the bounds of each FooterSections entry. Scroll analytics and
     * banner position updates read from it.
     */
    private FooterSectionsController<FooterSections> footerState;

    /**
     * Loads the body HTML against an https base URL whose host string depends on a mailbox feature
     * flag. It then stops the load-content trace and starts the render trace, which onPageRendered
     * later stops.
     */
    @SuppressLint("NewApi")
    private void loadHtmlContent(String content) {
        String baseUrl = "https://" + getString(CommonDataManager.from(getContext()).getMailboxContext().isFeatureSupported(MailFeature.NULL_WEBVIEW_BASE_URL) ?
                R.string.null_webview_base_host : R.string.webview_base_host);
        webView.loadDataWithBaseURL(baseUrl, content, "text/html", "utf-8", null);
        PerformanceMonitor performanceMonitor = PerformanceMonitor.getInstance(getContext());
        performanceMonitor.getLoadContentTrace().stop();
        performanceMonitor.getRenderHtmlTrace().start();
    }

    @Override
    public void onContentHeightChanged(int newContentHeight) {
        if (messageContainer != null) {
            messageContainer.setContentHeight(newContentHeight);
        }
        actionHelper.notifyLayoutUpdated();
    }

    @Analytics
    @Override
    public void onPageRendered(int contentHeight) {
        if (messageContainer != null) {
            updateScrollLimit(messageContainer.getContentHeight());
            scrollRegistry.invalidate(messageContainer);
            PerformanceMonitor performanceMonitor = PerformanceMonitor.getInstance(getAppContext());
            performanceMonitor.getNewMessageTrace().stop();
            performanceMonitor.getOpenMailByPushTrace().stop();
            performanceMonitor.getRenderHtmlTrace().stop();
        }
        // The analytics event goes out only while the fragment is added. A detached fragment gets
        // a DetachedContext, which fails the instanceof check, so nothing is sent.
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new DetachedContext();
        }
        // Holds a single key, html_thumbnail_shown, with the value "true" or "false".
        Map<String, String> analyticsMap = new LinkedHashMap<>();
        analyticsMap.put("html_thumbnail_shown", String.valueOf(hasHtmlThumbnail()));
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.from(context).sendEvent("MessageView_Event", analyticsMap);
        }
    }

    @Keep
    private boolean hasHtmlThumbnail() {
        MailMessageContent mailMessageContent = getMessageContent();
        if (mailMessageContent != null) {
            for (Attach attach : mailMessageContent.getAttachList()) {
                if (!TextUtils.isEmpty(attach.getThumbnailHtml())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onSubmitClick() {
        LOG.d("onSubmitClick");
        submit();
    }

    /**
     * Computes how far the message can scroll and hands the current and maximum offsets to the
     * scroll events. It does nothing without an analytics listener or with a zero or negative
     * content height.
     */
    private void updateScrollLimit(int contentHeight) {
        if (analyticsListener != null && contentHeight > 0) {
            // the attachments block may not have been laid out yet, so measure it to know its height
            if (adapter != null && adapter.getItemCount() > 0 && attachCounterView.getMeasuredHeight() == 0) {
                View parent = (View) attachCounterView.getParent();
                // The width is capped at the parent's width. The height uses an AT_MOST bound
                // large enough that the view settles at its natural height.
                attachCounterView.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(1073741823, View.MeasureSpec.AT_MOST));
            }
            // maxScroll = attach counter height + header height + content height + footer height −
            // container height, clamped at zero. Example: 100 + 300 + 2000 + 400 − 800 = 2000. If
            // the sum is smaller than the container, for instance 600 in an 800 container, the
            // result is 0.
            int maxScroll = Math.max(0, attachCounterView.getMeasuredHeight() + (headerContainer.getHeight() + contentHeight)
                    + footerState.getFooterView().getHeight() - messageContainer.getHeight());
            sendScrollEvents(messageContainer.getScrollContainerY(), maxScroll);
        } else {
            LOG.d("mAnalyticsEventListener is null object or MessageContainer height less zero");
        }
    }

    public void setAnalyticsEventListener(AnalyticsEventListener listener) {
        analyticsListener = listener;
    }

    /**
     * Inclusive comparison: position 500 with target 500 counts as reached.
     */
    private boolean isPositionReached(int position, int target) {
        return position >= target;
    }

    private int getSmartReplyMiddle() {
        // The vertical midpoint of the smart-reply section in footer coordinates. Example: top
        // 1200 and height 200 give 1300.
        return footerState.getSectionTop(FooterSections.SMART_REPLY) + footerState.getSectionHeight(FooterSections.SMART_REPLY) / 2;
    }

    private void sendScrollEvents(int scrollY, int maxScroll) {
        // Each ScrollAnalyticEvent value decides on its own whether to fire, given the scroll
        // position, the limit and this fragment.
        ScrollAnalyticEvent.MESSAGE_VIEW_SCROLL.sendEventIfNeeded(scrollY, maxScroll, this);
        ScrollAnalyticEvent.MESSAGE_VIEW_SMART_REPLY_SHOWN.sendEventIfNeeded(scrollY, maxScroll, this);
    }

    /**
     * Each constant carries its own footer delegate. BLANK_FRAME gets a BlankFooterDelegate, and
     * every other constant goes through the no-arg constructor and gets a BaseFooterDelegate.
     */
    enum FooterSections implements FooterDelegate.FooterDelegateProvider {
        SMART_REPLY,
        CARD(),
        DFP_AD_BAR(),
        BOTTOM_AD_BAR(),
        BLANK_FRAME(new FooterDelegate.BlankFooterDelegate());

        @NonNull
        private final FooterDelegate mDelegate;

        /**
         * Enum constants are single instances, so each delegate is created once and shared by
         * every use of its constant.
         */
        FooterSections(@NonNull FooterDelegate delegate) {
            mDelegate = delegate;
        }

        FooterSections() {
            this(new FooterDelegate.BaseFooterDelegate());
        }

        @Override
        @NonNull
        public FooterDelegate getDelegate() {
            return mDelegate;
        }
    }

    /**
     * Forwards every container scroll to the banner callback without using the top or height it
     * receives, and answers LISTENING on each call.
     */
    private static class BannerScrollListener implements ScrollRegistry.OnScrollListener {
        @NonNull
        private ScrollTrackingAdapter.ScrollCallback callback;

        BannerScrollListener(@NonNull ScrollTrackingAdapter.ScrollCallback callback) {
            this.callback = callback;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer view, int top, int height) {
            callback.onParentScrolled();
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    /**
     * Starts a cloud save for its attachment. A null attachment makes the click a no-op.
     */
    private class AttachClickListener implements View.OnClickListener {
        private final Attach attach;

        AttachClickListener(final Attach attach) {
            this.attach = attach;
        }

        @Override
        public void onClick(View v) {
            if (attach != null) {
                saveAttachToCloud(attach);
            }
        }
    }

    private class AttachLongClickListener implements View.OnLongClickListener {
        private final EmailToken attachItem;

        private AttachLongClickListener(EmailToken attachItem) {
            this.attachItem = attachItem;
        }

        @Override
        public boolean onLongClick(View v) {
            showAddressMenu(v, attachItem);
            return true;
        }
    }

    private HeaderInfo createHeaderInfo(MailMessageContent content) {
        // Builds a new HeaderInfo from the content together with the current headerInfo field.
        return HeaderInfoBuilder.createFromContent(content, headerInfo);
    }

    /**
     * Besides setting the flag, this re-enables the flag view.
     */
    void setFlaggedState(boolean state) {
        checkedImageView.setChecked(state);
        checkedImageView.setEnabled(true);
    }

    /**
     * Fills the header in a fixed order: subject, action buttons, flag and new state, date,
     * address rows, then the recipient toggle. The hidden To/Cc block is rebound only if it has
     * already been inflated. getActivity must be non-null here because the date is formatted with
     * its application context.
     */
    private void bindHeaderInfo(HeaderInfo headerInfo, boolean refreshTo) {
        setSubjectText(headerInfo.getSubject());
        setActionButtonsEnabled(headerInfo.isComparableWithMailMessage());
        setFlaggedState(headerInfo.isFlagged());
        setCheckedState(headerInfo.isNew());
        String dateText = DateFormatter.getInstance().format(headerInfo.getTime(), getActivity().getApplicationContext());
        dateView.setText(dateText);
        // A long press copies the formatted date text, labelled with
        // R.string.clipboard_label_date.
        dateView.setOnLongClickListener(new CopyToClipboardLongClickListener(R.string.clipboard_label_date, dateText));
        bindAddressFields(headerInfo, refreshTo);
        setupRecipientToggle();
        if (hiddenBlock != null) {
            bindHiddenAddressBlock();
        }
    }

    private void setupWebView() {
        // Applies the shared WebView setup first, then the settings specific to this screen:
        // mixed-content policy, user agent, console logging and the context menu.
        configureWebView(webView);
        // setMixedContentMode exists only from Lollipop on, so older devices keep their default.
        // The configuration chooses between always allowing and never allowing mixed content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(getConfiguration().isWebViewMixedSourcesEnabled() ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // The user agent comes from a ServerApiConfig keyed "new_mail_api", with its default
        // scheme and host from string resources.
        ServerApiConfig ruServerApi = new ServerApiConfig(getActivity().getApplicationContext(), "new_mail_api", R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host);
        webView.getSettings().setUserAgentString(ruServerApi.getUserAgent());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LOG.d("Console message: " + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });
        registerForContextMenu(webView);
    }

    private void loadImagesIfNeeded() {
        // Image loading starts only when the content has images or inline attachments. With no
        // content it does nothing.
        if (messageContent != null && (messageContent.hasImages() || messageContent.hasInlineAttaches())) {
            imageLoaderController.loadImages();
        }
    }

    private void setSubjectText(String subject) {
        // A null or empty subject is replaced by the empty-subject placeholder. The
        // copy-on-long-press listener then copies whatever text is shown, placeholder included.
        if (TextUtils.isEmpty(subject)) {
            subject = getString(R.string.mailbox_mailmessage_empty_subject);
        }
        subjectView.setText(subject);
        subjectView.setOnLongClickListener(new CopyToClipboardLongClickListener(R.string.clipboard_label_subject, subject));
    }

    /**
     * Stores the inverse of the visibility it is given, so isDisabled is true for a hidden banner.
     * The Boolean argument is unboxed and must not be null.
     */
    static class BannerState {
        private final boolean hidden;

        BannerState(Boolean visible) {
            this.hidden = !visible;
        }

        public String getBannerType(String bannerType) {
            return "banner";
        }

        public boolean isDisabled() {
            return hidden;
        }
    }

    protected void bindAddressFields(HeaderInfo headerInfo, boolean refreshTo) {
        // Binds only the From row here, with addContactView as its second header view. To and Cc
        // live in the hidden block.
        findFromAddressBlock();
        bindAddressRowWithViews(firstLetterView, headerInfo.getFrom(), R.string.mailbox_from, addContactView, null);
    }

    protected void findFromAddressBlock() {
        // Each find method looks its view up in headerContainer and caches it in a field, so it
        // must run before the matching bind call.
        firstLetterView = (LetterView) headerContainer.findViewById(R.id.from_addr_block);
    }

    protected void findToAddressBlock() {
        secondLetterView = (LetterView) headerContainer.findViewById(R.id.to_addr_block);
    }

    protected void findCcAddressBlock() {
        ccAddressBlock = (LetterView) headerContainer.findViewById(R.id.cc_addr_block);
    }

    protected void findCcDividerView() {
        ccDividerTop = headerContainer.findViewById(R.id.cc_addr_block_top_divider);
    }

    protected void findToDividerView() {
        toDividerTop = headerContainer.findViewById(R.id.to_addr_block_top_divider);
    }

    protected void bindAddressRow(LetterView addressBlock, String tokens, int id) {
        // Passes no extra views, so an empty token string hides the row entirely.
        bindAddressRowWithViews(addressBlock, tokens, id, null, null);
    }

    /**
     * Clears the row, sets a label header, then adds one view per parsed address that has an
     * e-mail. For an empty token string it adds secondItemView if given and otherwise hides the
     * row. Parsed tokens whose getEmail returns null are skipped.
     */
    protected void bindAddressRowWithViews(LetterView addressBlock, String tokens, int id, View firstItemView, View secondItemView) {
        addressBlock.clear();
        // Inflated with a null root, so the label's root layout attributes from XML are not
        // applied. setHeaderViews decides its placement.
        View toLabel = LayoutInflater.from(getActivity()).inflate(R.layout.mailview_header_to_label, null);
        ((TextView) toLabel.findViewById(R.id.label)).setText(id);
        // When no firstItemView is given, an empty View takes its place so setHeaderViews always
        // receives two views.
        addressBlock.setHeaderViews(toLabel, (firstItemView != null ? firstItemView : new View(getActivity())));
        addressBlock.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(tokens)) {
            if (secondItemView != null) {
                addressBlock.addView(secondItemView, createAddressRowParams());
            } else {
                addressBlock.setVisibility(View.GONE);
            }
        } else {
            for (EmailToken item : TokenParser.parse(tokens)) {
                if (item.getEmail() != null) {
                    addressBlock.addView(createAddressView(item), createAddressRowParams());
                }
            }
        }
    }

    private static LinearLayout.LayoutParams createAddressRowParams() {
        // Every address view is wrapped in both directions, letting the row arrange views by their
        // own size.
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private void setupRecipientToggle() {
        // The toggle is wired only when addContactView exists.
        if (addContactView != null) {
            toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // The first check change inflates the hidden To/Cc layout into
                    // bottomContainer, binds it and creates its animator. Later changes reuse
                    // them.
                    if (hiddenBlock == null) {
                        LayoutInflater.from(getContext()).inflate(getHiddenBlockLayoutId(), bottomContainer, true);
                        hiddenBlock = bottomContainer.findViewById(R.id.hidden_block);
                        bindHiddenAddressBlock();
                        settingsHelper = new HiddenBlockAnimator(hiddenBlock);
                    }

                    // If the animation starts, the toggle is resized to fit its new text.
                    // Otherwise the checked state is reverted, and the revert itself calls this
                    // listener again with the opposite value.
                    if (animateHiddenBlock(isChecked)) {
                        ViewGroup.LayoutParams lp = buttonView.getLayoutParams();
                        int indent = toggleButton.getPaddingLeft() + toggleButton.getPaddingRight();
                        final String toggleText = isChecked ? toggleButton.getTextOn().toString() : toggleButton.getTextOff().toString();
                        // Width = measured width of the upper-cased on/off text + left and right
                        // padding. Example: text measuring 80 px with 16 px padding on each side
                        // gives 112 px.
                        lp.width = (int) (toggleButton.getPaint().measureText(toggleText.toUpperCase()) + indent);
                        buttonView.setLayoutParams(lp);
                    } else {
                        buttonView.setChecked(!isChecked);
                    }
                }
            });
        }
    }

    /**
     * Subclasses can override this to inflate a different hidden-block layout; it must still
     * contain R.id.hidden_block.
     */
    protected int getHiddenBlockLayoutId() {
        return R.layout.hidden_block_from_to;
    }

    protected void bindHiddenAddressBlock() {
        // Does nothing without content. Each divider is shown only when its field is non-empty, so
        // an empty Cc hides both the Cc row and its divider.
        if (messageContent != null) {
            findToAddressBlock();
            bindAddressRow(secondLetterView, messageContent.getTo(), R.string.mailbox_to);
            findCcAddressBlock();
            bindAddressRow(ccAddressBlock, messageContent.getCC(), R.string.mailbox_cc);
            findCcDividerView();
            ccDividerTop.setVisibility(TextUtils.isEmpty(messageContent.getCC()) ? View.GONE : View.VISIBLE);
            findToDividerView();
            toDividerTop.setVisibility(!TextUtils.isEmpty(messageContent.getTo()) ? View.VISIBLE : View.GONE);
        }
    }

    protected boolean animateHiddenBlock(boolean expand) {
        // Invalidates the WebView and then runs the animator only when the requested state differs
        // from the current visibility. A request matching the current state returns false, which
        // makes the toggle listener revert the button.
        webView.invalidate();
        boolean isVisible = hiddenBlock.getVisibility() == View.VISIBLE;
        if (isVisible && !expand) {
            return settingsHelper.collapse();
        } else if (!isVisible && expand) {
            return settingsHelper.expand();
        }
        return false;
    }

    private void showUnverifiedSenderWarning() {
        // Inflated with attachToRoot false and then added at index 0, so the warning becomes the
        // first child of the header.
        ViewGroup warning = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.notice_header, headerContainer, false);
        TextView warningText = (TextView) warning.findViewById(R.id.warning_message);
        // LinkMovementMethod makes the clickable span in the text respond to taps.
        warningText.setMovementMethod(LinkMovementMethod.getInstance());
        warningText.setText(buildUnverifiedSenderText(), TextView.BufferType.SPANNABLE);

        headerContainer.addView(warning, 0);
    }

    private CharSequence buildUnverifiedSenderText() {
        // The "read more" part is appended only when the configuration has a DKIM URL. Two spaces
        // separate it from the warning.
        CharSequence warningText = getString(R.string.unverified_sender_warning);
        if (!TextUtils.isEmpty(getConfiguration().getDkimMoreUrl())) {
            String moreText = getString(R.string.read_more);
            Spannable moreTextWithSpan = new SpannableString(moreText);
            // Both the colour span and dkimLinkSpan cover the whole "read more" text, from 0 to
            // its length. SPAN_EXCLUSIVE_EXCLUSIVE keeps them from growing onto text inserted at
            // either edge.
            moreTextWithSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.dkim_hyperlink)),
                    0, moreText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            moreTextWithSpan.setSpan(dkimLinkSpan, 0, moreText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            warningText = TextUtils.concat(warningText, "  ", moreTextWithSpan);
        }
        return warningText;
    }

    /**
     * Copies every attachment collection from messageContent, so a message must be bound first.
     * The list shows when attachCount is above zero or money attachments exist. Items are ordered
     * as files, links, cloud files, cloud stock files, then converted money items.
     */
    private void bindAttachments() {
        attachCount = messageContent.getAttachCount();
        attaches = messageContent.getAttachList(Attach.Disposition.ATTACHMENT);
        attachLinks = messageContent.getAttachLinksList();
        attachCloud = messageContent.getAttachmentsCloud();
        attachCloudStocks = messageContent.getAttachmentsCloudStock();
        attachMoney = messageContent.getAttachMoney();
        fromAddress = messageContent.getFrom();
        logAttachmentState();
        if (hasAnyAttaches()) {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setItemAnimator(new AttachmentsItemAnimator());
            // The previous decoration is removed first, so binding again does not stack
            // decorations on the RecyclerView.
            if (attachmentsDecoration != null) {
                recyclerView.removeItemDecoration(attachmentsDecoration);
            }
            attachmentsDecoration = new AttachmentsItemDecoration(getActivity());
            recyclerView.addItemDecoration(attachmentsDecoration);
            List<Object> items = new ArrayList<>();
            items.addAll(attaches);
            if (!attachLinks.isEmpty()) {
                items.addAll(attachLinks);
                // Links are loaded only when the first link has no file id.
                if (!hasAttachLinkFileId()) {
                    loadAttachLinks();
                }
            }
            // The money refresh is requested at most once while hasPendingLoad stays true.
            if (shouldRefreshMoneyAttaches()) {
                refreshMoneyAttaches();
            }
            items.addAll(attachCloud);
            items.addAll(attachCloudStocks);
            List<Object> allItems = new ArrayList<>();
            allItems.addAll(items);
            allItems.addAll(MoneyToViewModelConverter.convert(attachMoney));
            adapter = new AttachmentsAdapter(getActivity(), allItems, getHeaderInfo().getAccountName(), this,
                    attachMoneyClickListener);
            recyclerView.setAdapter(adapter);
            attachCounterView.setVisibility(View.VISIBLE);
            // The count adds money attachments to the other items, while the label text is built
            // from the non-money list. Example: 2 files, 1 link and 1 money item give a count of 4
            // with a three-element list.
            attachCountLabel.setText(AttachmentHelper.getAttachmentsLabelText(getContext(), items.size() + attachMoney.size(), items));
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private boolean shouldRefreshMoneyAttaches() {
        // True only with money attachments and no refresh already pending.
        return !attachMoney.isEmpty() && !hasPendingLoad;
    }

    private void refreshMoneyAttaches() {
        // The flag is set before the request, so a rebind during the request does not send a
        // second one.
        hasPendingLoad = true;
        dataManager.refreshMoneyAttaches(messageContent.getId(), messageContent.getFrom());
    }

    private boolean hasAnyAttaches() {
        // Money attachments count even when attachCount is zero.
        return attachCount > 0 || !attachMoney.isEmpty();
    }

    /**
     * Builds one debug line with each collection's size, or "null" for a collection that has not
     * been filled, followed by the sender.
     */
    private void logAttachmentState() {
        StringBuilder attachmentLog = new StringBuilder("setAttachments: ");
        attachmentLog.append("mAttachCount = ").append(attachCount);
        if (attaches != null) {
            attachmentLog.append("mAttachments.size() = ").append(attaches.size());
        } else {
            attachmentLog.append("mAttachments = null");
        }
        attachmentLog.append("; ");
        if (attachLinks != null) {
            attachmentLog.append("mAttachLink.size() = ").append(attachLinks.size());
        } else {
            attachmentLog.append("mAttachLink = null");
        }
        attachmentLog.append("; ");
        if (attachCloud != null) {
            attachmentLog.append("mAttachsCloud.size() = ").append(attachCloud.size());
        } else {
            attachmentLog.append("mAttachsCloud = null");
        }
        if (attachCloudStocks != null) {
            attachmentLog.append("mAttachCloudStock.size() = ").append(attachCloudStocks.size());
        } else {
            attachmentLog.append("mAttachCloudStock = null");
        }
        attachmentLog.append("; ");
        attachmentLog.append("mFrom = ").append(fromAddress).append(";");
        LOG.d(attachmentLog.toString());
    }

    private boolean hasAttachLinkFileId() {
        // The loop returns on its first pass, so only the first link decides. An empty collection
        // returns false.
        for (AttachLink link : attachLinks) {
            return link.getFileId() != null;
        }
        return false;
    }

    private void loadAttachLinks() {
        // Link loading needs a group id. Without one, nothing is requested.
        if (messageContent.getAttachLinkGroupId() != null) {
            executeEvent(new LoadAttachLinksEvent(this));
        }
    }

    @Override
    public void onLoadingStarted() {
        setState(State.LOADING_CONTENT);
    }

    private class BodyImageCallback implements SaveTarget {

        private final String imageBaseUrl;

        public BodyImageCallback(String url) {
            imageBaseUrl = url;
        }

        @Override
        public void onPathChosen(String path) {
            // Saves the image to the chosen directory under the fixed name attach.png. For
            // example, "/sdcard/Download" becomes "/sdcard/Download/attach.png".
            executeEvent(new LoadBodyImageEvent(MailViewFragment.this, imageBaseUrl, path + "/attach.png"));
        }
    }

    private class AttachSaveCallback implements SaveTarget {

        private final AttachInformation attachInfo;

        AttachSaveCallback(AttachInformation attachInfo) {
            this.attachInfo = attachInfo;
        }

        @Override
        public void onPathChosen(String path) {
            // The message id and sender are read when the path is chosen, not when the callback is
            // created.
            executeEvent(new SaveAttachEvent(MailViewFragment.this, attachInfo, messageContent.getId(), fromAddress, path));
        }
    }

    /**
     * Receives the path the user picks for a pending save.
     */
    private interface SaveTarget {
        void onPathChosen(String path);
    }

    /**
     * Holds at most one pending save target. Each create or set call replaces the previous target,
     * and dispatchSave does nothing when none is set.
     */
    private class SaveTargetHolder {
        private SaveTarget target;

        void createTextSaver(String url) {
            target = new BodyImageCallback(url);
        }

        void setAttachTarget(AttachInformation info) {
            target = new AttachSaveCallback(info);
        }

        void dispatchSave(String path) {
            if (target != null) {
                target.onPathChosen(path);
            }
        }
    }

    private class PlateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the change-category dialog for the plate view type.
            showChangeCategoryDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
        }
    }

    private class ReadEmailBannerAdapter extends FooterBannerController {

        ReadEmailBannerAdapter(Context context, Advertising.Location location, BannerLoader loader) {
            super(context, location, loader);
        }

        /**
         * Reports the banner view and its on-screen rectangle to footerState, so the footer
         * section bounds follow the banner's scroll position.
         */
        @Override
        void applyScroll(BannersAdapter.BannerHolder holder, RectF bannerPosition) {
            footerState.updateSectionBounds(holder.itemView, bannerPosition);
        }
    }

    private class DefaultClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Saves the message to the cloud.
            saveToCloud();
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        private final EmailToken item;

        private ItemClickListener(EmailToken item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Passes the tapped address token to onAddressClick.
            onAddressClick(item);
        }
    }
}
