/*
 * Shows one mail message in a web-view container and manages the footer below it, the reply,
 * forward and redirect actions, and the results that come back from other screens. loadSmartReply
 * fires a LoadSmartReplyEvent through executeAccessEvent. onSmartRepliesLoaded turns the answer
 * into a RecyclerView section of footerState and hands the rebuilt footer to messageContainer;
 * applyUnsubscribe also rebuilds the footer. The action methods build an Intent for WriteActivity
 * carrying NewMailParameters and SmartReplyFragmentParams, start it, then send analytics events
 * only while the fragment is attached. headerInfo, messageContent and footerState are shared by
 * most methods, and loader id 7 ties initMessageLoader, restartMessageLoader and
 * isMessageLoaderActive to the same loader.
 */
package ru.pelraro.fragments.mailbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.print.PrintDocumentAdapter;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.my.mail.R;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsSession;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.DetachedContext;
import ru.pelraro.ctrl.dialogs.UndoListenerFabric;
import ru.pelraro.ctrl.dialogs.UndoListenerMailViewFabric;
import ru.pelraro.ctrl.dialogs.WebViewMenu;
import ru.pelraro.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.fragments.adapter.BannerLoader;
import ru.pelraro.fragments.adapter.BannerViewAdapter;
import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.fragments.adapter.LoadingPolicyFactory;
import ru.pelraro.fragments.adapter.MailContentAdapter;
import ru.pelraro.fragments.adapter.SmartReplyAdapter;
import ru.pelraro.fragments.adapter.SmartReplyItemDecoration;
import ru.pelraro.fragments.mailbox.category.CategoryViewModel;
import ru.pelraro.fragments.settings.SettingsActivity;
import ru.pelraro.fragments.view.BubblePopupWindow;
import ru.pelraro.fragments.view.SmartReplyView;
import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.MailInfo;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.event.LoadHeaderInfoEvent;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.share.NewMailParameters;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.uikit.dialog.DialogController;
import ru.pelraro.uikit.toolbar.scroll.ToolbarScrollController;
import ru.pelraro.uikit.toolbar.scroll.ToolbarScrollTarget;
import ru.pelraro.util.MessageBuilder;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.print.PrintHelper;
import ru.pelraro.utils.email.EmailToken;

/**
 * The fragment registers itself as the callback for many collaborators, so loaders, adapters, the
 * web view, the footer and load events all report back into the methods below.
 */
@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment
        implements LoaderManager.LoaderCallbacks, MailWebView.ActionModeListener,
        SmartReplyAdapter.Listener, MailContentAdapter.Callback, LoadSmartReplyEvent.SmartReplyCallback,
        MailFooterState.MailFooterCallbacks, CardProvider,
        FooterHolder.Owner, MailViewActions, MessageViewer, EditModeCallbacks, BubblePopupWindow.Listener,
        LoadHeaderInfoEvent.Receiver {

    /**
     * Retry flag, current header, web container and view references; the header drives folder
     * checks, message-id comparisons and the reply intents.
     */
    private boolean retryPossible;
    private HeaderInfo headerInfo;
    private MailMessageContainer messageContainer;
    private ToggleButton toggleButton;
    private View showImagesView;
    private ViewGroup bannerContainer;

    private MailContentAdapter adapter;
    private AdBannerHolder adContainer;
    private FooterHolder<FooterSections> footerState;
    private boolean imagesAllowed;
    private boolean hasPendingLoad;
    /**
     * Holds the click action offered by the retry snackbar in retryCloudSave; it starts with the
     * default listener.
     */
    private AttachClickController attachClickHolder = new AttachClickController();
    /**
     * Single MailCard reused by createCard; it is created lazily and rebound on every call.
     */
    private MailCard attachClickHolder2;
    private State pendingState = null;
    /**
     * Handler bound to the main looper, so anything posted to it runs on the UI thread whatever
     * thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ScrollRegistry scrollRegistry = new ScrollRegistry();
    private CategoryViewModel categoryModel;
    private ActionHelper actionHelper = new ActionHelper();
    private final LoadingPolicyFactory loadingPolicyFactory = new LoadingPolicyFactory();
    private CommonDataManager dataManager;
    /**
     * Null until the message content is available; isSmartReplySupported and the footer code check
     * it before use.
     */
    @Nullable
    private MailMessageContent messageContent;
    private DialogController dialog;
    /**
     * Set only by setPrintAdapter, which then restarts the message loader.
     */
    private PrintHelper loaderFactory;
    @NonNull
    private Map<String, List<String>> bannerParams = Collections.emptyMap();

    /**
     * Receives the folder chosen on the SAVE_ATTACHMENT result and passes it to dispatchSave.
     */
    private SaveTargetHolder attachSaveDispatcher = new SaveTargetHolder();

    @Nullable
    private AnalyticsEventListener analyticsListener;

    /**
     * True once a SMART_REPLY section has been put into the footer, which onSmartRepliesLoaded
     * does.
     */
    private boolean isSmartReplyEnabled() {
        return footerState.hasSection(FooterSections.SMART_REPLY);
    }

    /**
     * Counts the smart reply as shown only if the section exists and the listener recorded the
     * shown event with the current message id as its value. Example: a recorded value of "42" for
     * message 42 gives true, while the same event recorded for message 41 gives false.
     */
    private boolean isSmartReplyShown() {
        if (isSmartReplyEnabled() && analyticsListener != null) {
            Map<String, String> handledAnalyticsEvents = analyticsListener.getHandledAnalyticsEvents();
            String smartReplyShownEvent = AnalyticEvent.MESSAGE_VIEW_SMART_REPLY_SHOWN.getName();
            return handledAnalyticsEvents.containsKey(smartReplyShownEvent) &&
                    handledAnalyticsEvents.get(smartReplyShownEvent).equals(headerInfo.getMailMessageId());
        }
        return false;
    }

    @Analytics
    private void logSmartReplyOpened() {
        String smartReplyOpenedEvent = "MessageView_MessageWithSmartReplyOpened_Action";
        Map<String, String> eventParams = new LinkedHashMap<>();
        // Activity is a ContextWrapper; when the fragment is not added, a DetachedContext is used
        // and no event is sent.
        ContextWrapper context = isAdded() ? getActivity() : new DetachedContext();
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.from(context).sendEvent(smartReplyOpenedEvent, eventParams);
        }
    }

    /**
     * Both the getter result and the messageContent field must be non-null, and the feature must
     * be on, before the request goes out; otherwise nothing is loaded and no footer section
     * appears.
     */
    private void loadSmartReply() {
        MailMessageContent mailMessageContent = getMessageContent();
        if (mailMessageContent != null && isSmartReplySupported()) {
            executeAccessEvent(new LoadSmartReplyEvent(this, mailMessageContent.getId()));
        }
    }

    /**
     * Callback from LoadSmartReplyEvent. The section is added first, the ads height is then
     * updated, and the container is given the footer view last so it displays the new section.
     */
    @Override
    public void onSmartRepliesLoaded(final List<String> smartReplies) {
        View smartReplyView = createSmartReplyView(smartReplies);
        footerState.putSection(smartReplyView, MailViewFragment.FooterSections.SMART_REPLY);
        footerState.setAdsHeight(getAdsFooterHeight());
        messageContainer.setFooter(footerState.getFooterView());
    }

    private View createSmartReplyView(final List<String> smartReplies) {
        // Inflating with a null parent leaves the layout root's own layout params unapplied until
        // the view is placed in the footer.
        View view = getLayoutInflater(null).inflate(R.layout.smart_reply_view, null);
        SmartReplyView recyclerView = (SmartReplyView) view.findViewById(R.id.smart_reply_recycler_view);
        // FlowLayoutManager wraps the reply chips into rows, and auto-measure lets the
        // RecyclerView size itself to its content inside the footer.
        FlowLayoutManager layoutManger = new FlowLayoutManager();
        layoutManger.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManger);
        recyclerView.setAdapter(new SmartReplyAdapter(smartReplies, this));
        // Spacing between chips comes from dimension resources, converted to whole pixels.
        int horizontalMargin = getResources().getDimensionPixelOffset(R.dimen.smart_reply_items_horizontal_offset);
        int verticalMargin = getResources().getDimensionPixelOffset(R.dimen.smart_reply_items_vertical_offset);
        recyclerView.addItemDecoration(new SmartReplyItemDecoration(horizontalMargin, verticalMargin));
        return view;
    }

    private boolean isSmartReplySupported() {
        // The checks short-circuit in order, so a null messageContent returns false before
        // dataManager is queried.
        return messageContent != null && dataManager.isFeatureSupported(MailFeature.SMART_REPLY, getAppContext()) && messageContent.isSmartReply();
    }

    @Override
    @Analytics
    public void onSmartReplyClicked(String smartReply) {
        // Passing true marks the reply as coming from a smart reply; the chosen text becomes the
        // draft body and reply_all is true.
        SmartReplyFragmentParams smartReplyParams = buildSmartReplyParams(true);
        NewMailParameters newMailParameters = new NewMailParameters.Builder()
                .setHeaderInfo(getHeaderInfo())
                .setBody(smartReply)
                .build();
        Intent intent = WriteActivity.createIntent(getString(R.string.action_reply));
        intent.putExtra("reply_all", true);
        intent.putExtra("extra_smart_reply_params", (Parcelable) smartReplyParams);
        intent.putExtra("extra_new_mail_params", (Parcelable) newMailParameters);
        startActivity(intent);

        // Analytics are sent after the compose screen is started and only while the fragment is
        // attached.
        String smartReplyEvent = "MessageView_SmartReplyClicked_Action";
        Map<String, String> eventParams = new LinkedHashMap<>();
        ContextWrapper context = isAdded() ? getActivity() : new DetachedContext();
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.from(context).sendEvent(smartReplyEvent, eventParams);
        }
    }

    @Override
    public void onUnsubscribeClick() {
        showUnsubscribeDialog();
    }

    @Override
    public void onAddContactClick() {
        onAddContactClicked();
    }

    /**
     * Each call returns a fresh factory instance.
     */
    private UndoListenerFabric createUndoListenerFabric() {
        return new UndoListenerMailViewFabric();
    }

    /**
     * initLoader reuses an existing loader with id 7 if there is one, while restartLoader discards
     * it and starts over; both use this fragment as the callbacks.
     */
    private void initMessageLoader() {
        getLoaderManager().initLoader(7, null, this);
    }

    private void restartMessageLoader() {
        getLoaderManager().restartLoader(7, null, this);
    }

    private boolean isMessageLoaderActive() {
        return getLoaderManager().getLoader(7) != null;
    }

    public void setPrintAdapter(PrintDocumentAdapter adapter) {
        // The print helper is built from the current activity, and the loader is then restarted so
        // it runs again with the new helper.
        loaderFactory = new PrintHelper(getActivity(), adapter);
        restartMessageLoader();
    }

    public boolean hasMultipleRecipients() {
        // Requires loaded content and more than one recipient; with none or one recipient, or no
        // content, it returns false.
        return getMessageContent() != null && getMessageContent().getRecipientsCount() > 1;
    }

    private void initAdView() {
        // The ad view and its inflated container are created together; see AdBannerHolder.
        adContainer = new AdBannerHolder(getActivity(), new PublisherAdView(getActivity()));
    }

    private void loadAdsParameters(BannersContent banners) {
        // A banner is requested only when a DFP provider is found; otherwise nothing happens.
        AdvertisingBanner advertisingBanner = findMessageBanner(banners);
        if (advertisingBanner != null) {
            executeAccessEvent(new LoadAdsParametersEvent(this, advertisingBanner));
        }
    }

    /**
     * Only banners for the MESSAGE location are searched. Each banner's provider cursor is
     * advanced with moveToNext until a GOOGLE_DFP provider turns up, and that banner is returned
     * positioned on it. Example: providers [other, DFP] take two moveToNext calls and the banner
     * is returned on DFP. Banners scanned without a match are left moved to the end of their
     * providers.
     */
    private AdvertisingBanner findMessageBanner(BannersContent banners) {
        if (banners.getLocation() == Advertising.Location.MESSAGE) {
            for (AdvertisingBanner roller : banners.getBanners()) {
                while (roller.moveToNext()) {
                    if (roller.getCurrentProvider().getType() == AdsProvider.Type.GOOGLE_DFP) {
                        return roller;
                    }
                }
            }
        }
        return null;
    }

    private boolean isFolderAllowed() {
        long folderId = headerInfo.getFolderId();
        // Returns false for the four listed folder ids and for any outbox folder, and true for
        // everything else.
        return (folderId != 950L && folderId != 500002L && folderId != 500001L && folderId != -1L && !MailBoxFolder.isOutbox(folderId));
    }

    @Keep
    private boolean isThreadEnabled() {
        return SettingsActivity.isThreadModeEnabled(getActivity());
    }

    @Analytics
    public void replyClicked() {
        // Whether the smart reply was seen is captured before the compose screen starts and is
        // logged as beenViewed.
        boolean beenViewed = isSmartReplyShown();
        sendReplyWithoutSmartReplyAnalytics(beenViewed);
        Intent intent = WriteActivity.createIntent(getString(R.string.action_reply));
        intent.putExtra("reply_all", false);
        intent.putExtra("extra_smart_reply_params", (Parcelable) buildSmartReplyParams(false));
        intent.putExtra("extra_new_mail_params", (Parcelable) buildNewMailParams());
        startActivity(intent);
        // Two maps are built. The one-time map gets Action and Thread, and the permanent map gets
        // those plus message_id and account. Example: with thread mode on, the one-time map is
        // {Action=Reply, Thread=true}. LinkedHashMap keeps insertion order.
        final String eventName = "Message_Action";

        String eventType = "Reply";
        String extraKey = "Action";
        ContextWrapper context = isAdded() ? getActivity() : new DetachedContext();
        Map<String, String> analyticsOneTimeParameters = new LinkedHashMap<>();
        Map<String, String> analyticsPermanentParameters = new LinkedHashMap<>();
        String s = eventType;
        analyticsOneTimeParameters.put(extraKey, s);
        analyticsPermanentParameters.put(extraKey, s);
        extraKey = "Thread";
        s = String.valueOf(isThreadEnabled());
        analyticsOneTimeParameters.put(extraKey, s);
        analyticsPermanentParameters.put(extraKey, s);
        extraKey = "message_id";
        s = String.valueOf(getMessageId());
        analyticsPermanentParameters.put(extraKey, s);
        extraKey = "account";
        s = String.valueOf(getAccount());
        analyticsPermanentParameters.put(extraKey, s);

        // Both the plain and the extended event go to the same session, and only while attached.
        if (!(context instanceof DetachedContext)) {
            AnalyticsSession tracker = AnalyticsTracker.from(context);
            tracker.sendEvent(eventName, analyticsOneTimeParameters);
            tracker.sendExtendedEvent(eventName, analyticsPermanentParameters);
        }
    }

    @Analytics
    public void replyAllClicked() {
        // Same flow as replyClicked, but reply_all is true, the current folder id is passed as
        // previous_folder, and the Action value is replyAll.
        boolean beenViewed = isSmartReplyShown();
        sendReplyWithoutSmartReplyAnalytics(beenViewed);
        Intent intent = WriteActivity.createIntent(getString(R.string.action_reply));
        intent.putExtra("reply_all", true);
        intent.putExtra("previous_folder", getCurrentFolderId());
        intent.putExtra("extra_smart_reply_params", (Parcelable) buildSmartReplyParams(false));
        intent.putExtra("extra_new_mail_params", (Parcelable) buildNewMailParams());
        startActivity(intent);
        String eventType = "replyAll";
        ContextWrapper context = isAdded() ? getActivity() : new DetachedContext();
        final String eventName = "Message_Action";
        Map<String, String> analyticsOneTimeParameters = new LinkedHashMap<>();
        Map<String, String> analyticsPermanentParameters = new LinkedHashMap<>();
        String key = "Action";
        String value = String.valueOf(eventType);
        analyticsOneTimeParameters.put(key, value);
        analyticsPermanentParameters.put(key, value);
        key = "Thread";
        value = String.valueOf(isThreadEnabled());
        analyticsOneTimeParameters.put(key, value);
        analyticsPermanentParameters.put(key, value);
        key = "message_id";
        value = String.valueOf(getMessageId());
        analyticsPermanentParameters.put(key, value);
        key = "account";
        value = String.valueOf(getAccount());
        analyticsPermanentParameters.put(key, value);
        if (!(context instanceof DetachedContext)) {
            AnalyticsSession tracker = AnalyticsTracker.from(context);
            tracker.sendEvent(eventName, analyticsOneTimeParameters);
            tracker.sendExtendedEvent(eventName, analyticsPermanentParameters);
        }
    }

    @Analytics
    private void sendReplyWithoutSmartReplyAnalytics(boolean beenViewed) {
        // One event per reply carries whether the smart reply had been shown for this message.
        ContextWrapper context = isAdded() ? getActivity() : new DetachedContext();
        String eventName = "ReplyWithoutSmartReply_Action";
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("beenViewed", String.valueOf(beenViewed));
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.from(context).sendEvent(eventName, eventParams);
        }
    }

    @Analytics
    public void forwardClicked() {
        // Forward sends only the new-mail parameters and no smart-reply parameters; its analytics
        // use Action=Forward with the same two maps as replyClicked.
        Intent intent = WriteActivity.createIntent(getString(R.string.action_forward));
        intent.putExtra("extra_new_mail_params", (Parcelable) buildNewMailParams());
        startActivity(intent);
        String eventType = "Forward";
        ContextWrapper context = isAdded() ? getActivity() : new DetachedContext();
        final String eventName = "Message_Action";
        Map<String, String> analyticsOneTimeParameters = new LinkedHashMap<>();
        Map<String, String> analyticsPermanentParameters = new LinkedHashMap<>();
        String key = "Action";
        String value = String.valueOf(eventType);
        analyticsOneTimeParameters.put(key, value);
        analyticsPermanentParameters.put(key, value);
        key = "Thread";
        value = String.valueOf(isThreadEnabled());
        analyticsOneTimeParameters.put(key, value);
        analyticsPermanentParameters.put(key, value);
        key = "message_id";
        value = String.valueOf(getMessageId());
        analyticsPermanentParameters.put(key, value);
        key = "account";
        value = String.valueOf(getAccount());
        analyticsPermanentParameters.put(key, value);
        if (!(context instanceof DetachedContext)) {
            AnalyticsSession tracker = AnalyticsTracker.from(context);
            tracker.sendEvent(eventName, analyticsOneTimeParameters);
            tracker.sendExtendedEvent(eventName, analyticsPermanentParameters);
        }
    }

    @Analytics
    public void redirectClicked() {
        // Same as forwardClicked with the redirect action string and Action=Redirect.
        Intent intent = WriteActivity.createIntent(getString(R.string.action_redirect));
        intent.putExtra("extra_new_mail_params", (Parcelable) buildNewMailParams());
        startActivity(intent);
        String eventType = "Redirect";
        ContextWrapper context = isAdded() ? getActivity() : new DetachedContext();
        final String eventName = "Message_Action";
        Map<String, String> analyticsOneTimeParameters = new LinkedHashMap<>();
        Map<String, String> analyticsPermanentParameters = new LinkedHashMap<>();
        String key = "Action";
        String value = String.valueOf(eventType);
        analyticsOneTimeParameters.put(key, value);
        analyticsPermanentParameters.put(key, value);
        key = "Thread";
        value = String.valueOf(isThreadEnabled());
        analyticsOneTimeParameters.put(key, value);
        analyticsPermanentParameters.put(key, value);
        key = "message_id";
        value = String.valueOf(getMessageId());
        analyticsPermanentParameters.put(key, value);
        key = "account";
        value = String.valueOf(getAccount());
        analyticsPermanentParameters.put(key, value);
        if (!(context instanceof DetachedContext)) {
            AnalyticsSession tracker = AnalyticsTracker.from(context);
            tracker.sendEvent(eventName, analyticsOneTimeParameters);
            tracker.sendExtendedEvent(eventName, analyticsPermanentParameters);
        }
    }

    /**
     * The draft is built only from the current header; there is no body here, unlike the
     * smart-reply path.
     */
    private NewMailParameters buildNewMailParams() {
        return new NewMailParameters.Builder().setHeaderInfo(getHeaderInfo()).build();
    }

    /**
     * The flags are read at call time, so enabled and shown reflect the footer and analytics state
     * at the moment of the tap.
     */
    private SmartReplyFragmentParams buildSmartReplyParams(boolean needApplySettings) {
        return new SmartReplyFragmentParams.Builder()
                .setSmartReplyEnabled(isSmartReplyEnabled())
                .setSmartReplyShown(isSmartReplyShown())
                .setFromSmartReply(needApplySettings)
                .build();
    }

    @Override
    public void onRequestResult(RequestCode code, int resultCode, Intent data) {
        // Cancelled results still carry work for some codes. A category change is applied without
        // undo, a cloud save is retried only if the retry extra is true, the contact check is
        // rerun, and a deleted mail shows a message and goes back.
        if (resultCode == Activity.RESULT_CANCELED) {
            switch (code) {
                case CHANGE_CATEGORY_WITH_FILTER:
                    changeCategory(data, false);
                    break;
                case SAVE_TO_CLOUD:
                case SAVE_ATTACHMENTS_TO_CLOUD:
                    // A null Intent counts as no retry.
                    boolean retry = data != null && data.getBooleanExtra("retry", false);
                    if (retry) {
                        retryCloudSave();
                    }
                    break;
                case ADD_CONTACT:
                    executeAccessEvent(new CheckEmailInSystemContactsEvent(this));
                    break;
                case ATTACHMENTS_ACTIVITY:
                    boolean mailDeleted = data != null && data.getBooleanExtra("mail_deleted", false);
                    if (mailDeleted) {
                        MessageBuilder.from(getContext()).builder().text(R.string.unable_to_load_message).build().show();
                        getActivity().onBackPressed();
                    }
                    break;
                default:
                    break;
            }
        }
        // On success the category change is applied with undo enabled, the unsubscribe is applied,
        // or the value read from the result extras is passed on.
        if (resultCode == Activity.RESULT_OK) {
            switch (code) {
                case ADD_CONTACT:
                    onAddContactSuccess();
                    break;
                case UNSUBSCRIBE_MAIL:
                    applyUnsubscribe();
                    break;
                case SAVE_ATTACHMENT:
                    String savePathTag = data.getStringExtra("EXT_FOLDER_FOR_SAVE");
                    attachSaveDispatcher.dispatchSave(savePathTag);
                    break;
                case CONTEXT_MENU:
                    handleContextMenuResult(WebViewMenu.parseResult(data));
                    break;
                case CHANGE_CATEGORY_WITH_FILTER:
                    changeCategory(data, true);
                    break;
                case CANCEL_TRANSACTION:
                    String transactionId = data.getStringExtra("extra_tr_id");
                    loadingPolicyFactory.cancelTransaction(adapter, transactionId);
                    break;
                default:
                    break;
            }
        }
        // The superclass handler and processResultData run for every code and result, after the
        // branches above.
        super.onRequestResult(code, resultCode, data);
        processResultData(data);
    }

    private void changeCategory(Intent data, boolean isUndoEnable) {
        // A missing category extra drops the category from the message; otherwise the message
        // moves to the given category. The undo flag is passed through in both cases.
        MailItemTransactionCategory category = (MailItemTransactionCategory) data.getSerializableExtra("transaction_cat");
        if (category == null) {
            CommonDataManager.from(getContext()).dropMailCategory(getHeaderInfo().getMailMessageId(), isUndoEnable);
        } else {
            CommonDataManager.from(getContext()).changeTransactionCategory(category,
                    getHeaderInfo().getMailMessageId(), isUndoEnable);
        }
    }

    private void retryCloudSave() {
        // The message text is pluralised by the attachment count, and the retry action is
        // whichever listener attachClickHolder holds at that moment.
        String messageText = getResources()
                .getQuantityString(R.plurals.save_to_cloud_unable_to_upload,
                        getMessageContent().getAttachCount());
        SnackbarParams message = new SnackbarParams()
                .setMessage(messageText)
                .setAction(getString(R.string.retry), attachClickHolder.getClickListener())
                .setDuration(1500);
        // The snackbar goes to the activity when it can host one, and otherwise to a
        // fragment-level snackbar.
        if (getActivity() instanceof SnackbarHost) {
            ((SnackbarHost) getActivity()).showSnackbar(message);
        } else {
            FragmentSnackbar.from(this).showSnackbar(message);
        }
    }

    private void applyUnsubscribe() {
        // The footer state is reapplied only when the fragment is active and content is loaded;
        // the ads height and footer view are refreshed in either case.
        if (isActiveFragment() && getMessageContent() != null) {
            getMailFooterState().apply(getContext(), headerInfo.getFrom(), getMetaContact(), this, footerState);
        }
        footerState.setAdsHeight(getAdsFooterHeight());
        messageContainer.setFooter(footerState.getFooterView());
    }

    @Override
    public MailCard createCard(MailInfo author, View.OnClickListener attach) {
        if (attachClickHolder2 == null) {
            attachClickHolder2 = new MailCard(getContext());
        }
        attachClickHolder2.bind(author, attach);
        return attachClickHolder2;
    }

    /**
     * Passes only the vertical scroll offset to the toolbar controller and reports LISTENING on
     * every scroll.
     */
    public static class ToolbarScrollListener implements ScrollRegistry.OnScrollListener {
        private final ToolbarScrollController barsController;

        public ToolbarScrollListener(Context context, ToolbarScrollTarget target) {
            barsController = new ToolbarScrollController(context, target);
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int scrollX, int scrollY) {
            barsController.onScrolled(scrollY);
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    /**
     * Ignores the offsets and only tells the banner adapter that a scroll happened.
     */
    private static class BannerScrollListener implements ScrollRegistry.OnScrollListener {

        @NonNull
        private BannerViewAdapter.ScrollCallback callback;

        BannerScrollListener(@NonNull BannerViewAdapter.ScrollCallback callback) {
            this.callback = callback;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int scrollX, int scrollY) {
            callback.onScroll();
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    /**
     * Opens the category dialog with the PLATE view type.
     */
    private class PlateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            showChangeCategoryDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
        }
    }

    /**
     * Turns each banner's visible rectangle into a visibility update for the footer section that
     * holds the banner's view.
     */
    private class ReadEmailBannerAdapter extends ScrollAwareBannerController {
        ReadEmailBannerAdapter(Context context, Advertising.Location location, BannerLoader loader) {
            super(context, location, loader);
        }

        @Override
        void applyScroll(BannersAdapter.BannerHolder holder, RectF itemVisibility) {
            footerState.updateSectionVisibility(holder.itemView, itemVisibility);
        }
    }

    static class BannerState {

        private final boolean hidden;

        BannerState(Boolean hide) {
            this.hidden = !hide;
        }

        public String getBannerType(String markerCode) {
            return "banner";
        }

        public boolean isDisabled() {
            return hidden;
        }
    }

    /**
     * Swaps the snackbar's retry action between a default listener and one bound to a specific
     * attachment; resetClickListener restores the default.
     */
    private class AttachClickController {
        private final View.OnClickListener defaultClickListener = new DefaultClickListener();
        private View.OnClickListener clickListener = defaultClickListener;

        View.OnClickListener getClickListener() {
            return clickListener;
        }

        void resetClickListener() {
            clickListener = defaultClickListener;
        }

        void setAttachClickListener(Attach attach) {
            clickListener = new AttachClickListener(attach);
        }
    }

    private class AttachClickListener implements View.OnClickListener {

        private final Attach attach;

        AttachClickListener(Attach attach) {
            this.attach = attach;
        }

        @Override
        public void onClick(View view) {
            // A listener created with a null attachment does nothing when clicked.
            if (attach != null) {
                saveAttachToCloud(attach);
            }
        }
    }

    private static class AdBannerHolder {
        @NonNull
        private final PublisherAdView adView;
        @NonNull
        private final ViewGroup container;

        /**
         * The container is inflated without a parent and gets the ad view right away, so
         * getContainer always returns it with the ad already inside.
         */
        AdBannerHolder(@NonNull Context context, @NonNull PublisherAdView adView) {
            this.adView = adView;
            this.container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.google_dfp_banner_container, null);
            addPublisherView();
        }

        private void addPublisherView() {
            // The ad fills the container's width and wraps its own height.
            adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            container.addView(adView);
        }

        ViewGroup getContainer() {
            return container;
        }

        PublisherAdView getAdView() {
            return adView;
        }
    }

    /**
     * Each constant gets a BaseFooterDelegate except BLANK_FRAME, which gets a
     * BlankFooterDelegate. Enum constants are created once, so every footer using a constant
     * shares its delegate.
     */
    enum FooterSections implements FooterDelegate.Provider {
        SMART_REPLY, CARD, DFP_AD_BAR, BOTTOM_AD_BAR,
        BLANK_FRAME(new FooterDelegate.BlankFooterDelegate());

        @NonNull
        private final FooterDelegate mDelegate;

        FooterSections(@NonNull FooterDelegate delegate) {
            mDelegate = delegate;
        }

        FooterSections() {
            this(new FooterDelegate.BaseFooterDelegate());
        }

        @NonNull
        @Override
        public FooterDelegate getDelegate() {
            return mDelegate;
        }
    }

    private class AttachLongClickListener implements View.OnLongClickListener {

        private final EmailToken attachItem;

        private AttachLongClickListener(EmailToken attachItem) {
            this.attachItem = attachItem;
        }

        @Override
        public boolean onLongClick(View view) {
            showBubblePopup(view, attachItem);
            return true;
        }
    }
}
