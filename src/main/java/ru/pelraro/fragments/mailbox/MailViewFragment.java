package ru.pelraro.fragments.mailbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.my.mail.R;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.EmptyContext;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.ctrl.dialogs.TargetedDialogFragment;
import ru.pelraro.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.fragments.adapter.AttachMoneyViewHolder;
import ru.pelraro.fragments.adapter.AttachmentsAdapter;
import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.fragments.adapter.BannersLoadingPolicy;
import ru.pelraro.fragments.adapter.ContactsAdapter;
import ru.pelraro.fragments.mailbox.category.CategoryViewModel;
import ru.pelraro.fragments.mailbox.newmail.NewMailHelper;
import ru.pelraro.fragments.utils.SettingsHelper;
import ru.pelraro.fragments.view.BubblePopupWindow;
import ru.pelraro.mailapp.chrometabs.ChromeTabsLink;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachCloud;
import ru.pelraro.mailbox.content.AttachCloudStock;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.AttachLink;
import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.AttachMoneyViewModel;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.MailAttacheMoney;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MetaContact;
import ru.pelraro.mailbox.content.event.EventFactory;
import ru.pelraro.mailbox.content.event.LoadHeaderInfoEvent;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.ResourceObserver;
import ru.pelraro.ui.ActionBarController;
import ru.pelraro.ui.CancelMoneyTransactionDialog;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.uikit.dialog.ProgressDialogHolder;
import ru.pelraro.uikit.host.HostHelper;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.print.PrintLoaderFactory;
import ru.pelraro.util.print.PrintSupport;
import ru.pelraro.utils.ClassCast;
import ru.pelraro.utils.Locator;
import ru.pelraro.view.letterview.LetterView;

@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment
        implements LoaderManager.LoaderCallbacks,
        MailWebView.ActionModeListener,
        ContactsAdapter.Listener, AttachmentsAdapter.Listener, LoadSmartReplyEvent.Receiver, MailFooterState.Listener,
        MailActionsListener, FooterSectionsManager.Listener, AttachActionsListener, DetachableResolverProvider,
        EditModeCallbacks, BubblePopupWindow.Listener, LoadHeaderInfoEvent.Receiver {

    private static final Log LOG = Log.getLog(MailViewFragment.class);

    private PdfPrintWebViewClient footer;

    private CheckableImageView checkedImageView;
    private CheckableImageView checkView;
    private boolean contentLoaded;

    private LetterView firstLetterView;
    private LetterView secondLetterView;
    private LetterView ccAddressBlock;
    private View ccDividerTop;
    private View emptyView;
    private View errorView;
    private View contentContainer;
    private View accessDeniedBlock;
    private View messageContainerView;
    private View attachesHeader;
    private View addContactView;
    private ToggleButton toggleButton;
    private TextView subjectView;
    private LinearLayout attachesLayout;
    private View headerContainer;
    private ActionBarController actionBarController;
    private View progressView;
    private ViewGroup bannerContainer;
    private MailViewImagePresenter imageLoaderController;

    private CommonDataManager dataManager;
    private MailApplication application;
    private LinearLayout bottomContainer;
    private SettingsHelper settingsHelper;
    private HostHelper dialogHost;
    private HostHelper.Listener adsListener;
    private PrintLoaderFactory loaderFactory;
    private MetaContact metaContact;
    private boolean imagesAllowed;
    private boolean hasPendingLoad;
    private CategoryViewModel categoryModel;
    @Nullable
    private AnalyticsEventListener analyticsListener;

    private HeaderInfo headerInfo;
    private TextView dateView;
    private TextView senderView;
    private MailMessageContainer messageContainer;
    private MailWebView webView;
    private ProgressDialogHolder dialog;
    @Nullable
    private MailMessageContent messageContent;
    @Nullable
    private BannersContent bannersContent;
    @Nullable
    private BannersContent cachedBannersContent;

    private int attachCount;
    private Collection<Attach> attaches;
    private Collection<AttachLink> attachLinks;
    private Collection<AttachCloud> attachCloud;
    private Collection<AttachCloudStock> attachCloudStocks;

    private View attachCounterView;
    private RecyclerView recyclerView;
    private AttachmentsAdapter adapter;
    private ViewGroup attachContainer;
    private AttachClickHolder attachClickHolder2;
    private AdBannerHolder adContainer;
    private BannersAdapter bannersAdapter;
    private FooterSectionsManager<FooterSections> footerState;
    private String account;

    private AttachClickController attachClickHolder = new AttachClickController();
    private Collection<AttachMoney> attachMoney = new ArrayList<>();
    private NewMailHelper newMailHelper = new NewMailHelper(this);
    private AttachInformation selectedAttach = null;

    private State state = State.INITIALIZATION_STARTED;
    private State pendingState = null;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ScrollRegistry scrollRegistry = new ScrollRegistry();
    private MailViewActionsHelper actionHelper = new MailViewActionsHelper();
    private AdsSession adsSession = new AdsSession();
    private final BannersLoadingPolicy loadingPolicyFactory = new BannersLoadingPolicy();
    /**
     * Invalidates the web view when posted on the main handler.
     */
    private Runnable invalidateTask = new Runnable() {
        @Override
        public void run() {
            getWebView().invalidate();
        }
    };
    private boolean pageFinished = false;
    private boolean isMessageRendered = false;
    @NonNull
    private Map<String, List<String>> extraHeaders = Collections.emptyMap();

    private View.OnClickListener collapseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setDetailsExpanded(false);
        }
    };

    private View.OnClickListener expandListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setDetailsExpanded(true);
        }
    };

    private View.OnClickListener showImagesClickListener = new View.OnClickListener() {
        @Override
        @Analytics
        public void onClick(View view) {
            imageLoaderController.onShowImagesClicked();
            // analytics is only sent when the fragment is attached to an activity
            ContextWrapper activity;
            // When the fragment is not added there is no activity, so an EmptyContext stands in
            // and the event below is skipped.
            if (isAdded()) {
                activity = getActivity();
            } else {
                activity = new EmptyContext();
            }
            Map<String, String> map = new LinkedHashMap<>();
            // The event records the current image loading policy as a string under
            // preference_state.
            map.put("preference_state", String.valueOf(getImageLoadingPolicyFactory()));
            // Logging is guarded by the context type, so the event is only sent with a real
            // activity.
            if (!(activity instanceof EmptyContext)) {
                AnalyticsLogger.from(activity).logEvent("Show_Images_Btn_Pressed_Event", map);
            }
        }
    };

    private final ResourceObserver attachMoneyObserver =
            new ResourceObserver("vnd.android.cursor.dir/vnd.com.my.mailbox.content.mails_money_attachments") {
        @Override
        public void onChanged() {
            // Changes to money attachments are ignored until message content is loaded, because
            // the event needs the generated message id.
            if (messageContent != null) {
                startAccessEvent(new UpdateAttachMoneyEvent(MailViewFragment.this,
                        messageContent.getGeneratedId()));
            }
        }
    };

    private final ClickableSpan dkimLinkSpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            LOG.d("There was a click on the link to learn more about dkim");
            ChromeTabsLink.of(getConfiguration().getDkimMoreUrl()).open(getActivity());
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setUnderlineText(false);
        }
    };

    private AttachMoneyViewHolder.OnCancelListener attachMoneyClickListener = new AttachMoneyViewHolder.OnCancelListener() {
        @Override
        public void onCancel(int position) {
            // The adapter item at the cancelled position is cast to MailAttacheMoney before its id
            // is used to build the cancel dialog.
            MailAttacheMoney attachMoney = ClassCast.cast(adapter.getItem(position), MailAttacheMoney.class);
            showCancelMoneyDialog(attachMoney);
        }
    };

    private SaveTargetHolder saveTargetHolder = new SaveTargetHolder();

    /**
     * Reloads the money attachments of one message through the data manager and hands the result
     * back to the fragment it was started from.
     */
    private static class UpdateAttachMoneyEvent
            extends FragmentAccessEvent<MailViewFragment, DataManager.SelectAttachMoneyListener> {
        private static final long serialVersionUID = -6897607395798989237L;
        private final Integer mId;

        protected UpdateAttachMoneyEvent(MailViewFragment fragment, Integer id) {
            super(fragment);
            mId = id;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // Throws AccessibilityException when no data manager is available, so the selection is
            // not run at all.
            getDataManagerOrThrow().selectAttachMoney(mId, this);
        }

        @NonNull
        @Override
        protected DataManager.SelectAttachMoneyListener getCallHandler(@NonNull final MailViewFragment fragment) {
            return new DataManager.SelectAttachMoneyListener() {
                @Override
                public void onSuccess(List<AttachMoney> attachMoney) {
                    // A null or empty result leaves the current money attachments untouched;
                    // otherwise only the first entry is passed on, wrapped as a one-element list.
                    if (attachMoney != null && !attachMoney.isEmpty()) {
                        fragment.onAttachMoneysSelected(Collections.singletonList(attachMoney.get(0)));
                    }
                }

                @Override
                public void onError() {
                }
            };
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onStringLoaded(loader, (String) data);
    }

    private void showCancelMoneyDialog(AttachMoneyViewModel model) {
        TargetedDialogFragment dialog = CancelMoneyTransactionDialog.newInstance(model.getId(), "SENT");
        dialog.setTarget(this, RequestCode.CANCEL_TRANSACTION);
        // State loss is allowed, so the dialog can be added even after the activity has saved its
        // state; the result goes back to this fragment under CANCEL_TRANSACTION.
        getFragmentManager().beginTransaction().add(dialog, "cancel_money").commitAllowingStateLoss();
    }

    private void setActionButtonsEnabled(boolean enabled) {
        checkView.setEnabled(enabled);
        checkedImageView.setEnabled(enabled);
    }

    public State getState() {
        return state;
    }

    private static class BannerScrollListener implements ScrollRegistry.OnScrollListener {
        @NonNull
        private BannersAdapter.Callback callback;

        BannerScrollListener(@NonNull BannersAdapter.Callback callback) {
            this.callback = callback;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer view, int pageX, int pageY) {
            callback.canShow();
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    private void showMessageContent(boolean withAttachesCount) {
        // Clears any content state first, then hides progress and dialogs before the message views
        // are made visible.
        applyState((ContentState) null);
        hideProgress();
        dismissDialog();
        contentContainer.setVisibility(View.VISIBLE);
        messageContainerView.setVisibility(View.VISIBLE);
        // The attachments header is made visible only when asked; it is never hidden here.
        if (withAttachesCount) attachesHeader.setVisibility(View.VISIBLE);
        actionBarController.onMailShown(headerInfo.getMailMessageId());
        webView.setVisibility(View.GONE);
    }

    private void hideProtectedFolderMessage() {
        accessDeniedBlock.setVisibility(View.GONE);
    }

    /**
     * Replaces the message with the access denied block, disables the action buttons and clears
     * the subject so nothing from the protected mail stays on screen.
     */
    private void showProtectedFolderMessage() {
        hideProgress();
        dismissDialog();
        contentContainer.setVisibility(View.GONE);
        messageContainerView.setVisibility(View.GONE);
        accessDeniedBlock.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        TextView textView = (TextView) accessDeniedBlock.findViewById(R.id.message_in_protected_folder);
        textView.setText(getProtectedFolderMessage());
        bottomContainer.setVisibility(View.GONE);
        checkView.setEnabled(false);
        checkedImageView.setEnabled(false);
        actionBarController.onProtectedMailShown(headerInfo.getMailMessageId());
        attachCounterView.setVisibility(View.GONE);
        setSubjectText(null);
    }

    protected String getProtectedFolderMessage() {
        long folderId = getHeaderInfo2().getFolderId();
        // The hosting activity must implement AccessibilityErrorDelegate for this folder lookup.
        MailBoxFolder folder = dataManager.getFolder(new AccessCallBackHolder((AccessibilityErrorDelegate) getActivity(), null), folderId);
        String folderName = folder == null ? null : folder.getName(getActivity());
        // When the folder or its name cannot be found, the generic text without a folder name is
        // used.
        return folderName == null ? getString(R.string.message_in_protected_folder) :
                getString(R.string.message_in_protected_folder_template, folderName);
    }

    public static MailViewFragment newInstance(HeaderInfo headerInfo) {
        return MailViewFactory.createFragment(headerInfo);
    }

    public static MailViewFragment newInstance(HeaderInfo headerInfo, boolean isFromJunk) {
        return MailViewFactory.createFragmentWithArgs(headerInfo, isFromJunk);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The hosting activity must implement ActionBarController; the controller is used when the
        // mail is shown, for protected mails and for the toolbar.
        actionBarController = ClassCast.cast(context, ActionBarController.class);
        footer = new PdfPrintWebViewClient(this);
        getActivityController(context).register(getAdsListener());
        LOG.d("onAttach");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pending invalidate posts are removed on detach so that a queued invalidateTask cannot
        // reach the web view after the fragment leaves its activity.
        mainHandler.removeCallbacks(invalidateTask);
        // Unregisters the same ads listener that onAttach registered, keeping registration paired
        // with the attach and detach cycle.
        getActivityController(getActivity()).unregister(getAdsListener());
        // Breaks the print client's link back to this fragment, created in onAttach, once the
        // fragment is detached.
        footer.clearFragment();
        LOG.d("onDetach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Images count as allowed only when the fragment is recreated from saved state; a fresh
        // instance always starts with this flag false.
        imagesAllowed = savedInstanceState != null;
        // The presenter must exist before the saved-state block below, because restoreState is
        // called on it there.
        imageLoaderController = createImagePresenter(new ImageLoaderModeManagerImpl(PreferenceManager.getDefaultSharedPreferences(getContext()), getContext()), this);
        if (savedInstanceState != null) {
            selectedAttach = (Attach) savedInstanceState.getSerializable("selected_attach");
            setMenuVisibility(savedInstanceState.getBoolean("menu_visibility"));
            // The image presenter state may be missing from the bundle, so it is restored only
            // when the parcelable is present.
            MailViewImagePresenterImpl.State state = (MailViewImagePresenterImpl.State) savedInstanceState.getParcelable("extra_image_loader_state");
            if (state != null) {
                imageLoaderController.restoreState(state);
            }
        }
        // The application and data manager come from the hosting activity, so this needs the
        // fragment to be attached when onCreate runs.
        application = (MailApplication) getActivity().getApplicationContext();
        dataManager = CommonDataManager.from(getActivity());
        readArguments();
        setHasOptionsMenu(true);
    }

    public void reloadHeaderInfo() {
        Locator.from(getContext()).locate(EventFactory.class).launchLoadHeaderInfoEvent(this, headerInfo);
    }

    public void onContentHeightChanged() {
        // Only the first content height change marks the message as rendered and appends the
        // script; later changes only update the scroll limit.
        if (!isMessageRendered) {
            isMessageRendered = true;
            appendScriptIfNeeded();
        }
        // The container can still be null here, so the scroll limit is updated only once it
        // exists.
        if (messageContainer != null) {
            updateScrollLimit(messageContainer.getContentHeight());
        }
    }

    private MailViewImagePresenter createImagePresenter(final ImageLoaderModeManager manager, final EditModeCallbacks callbacks) {
        return new MailViewImagePresenterImpl(manager, callbacks);
    }

    @NonNull
    @Override
    public DetachableResolver createViewBuilder() {
        return new DetachableResolver.TransitionDetachableResolver<>(getContext());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Menus are built and prepared only while the fragment is visible, so a hidden fragment
        // does not change the shared toolbar.
        if (isVisible()) {
            // The menu is cleared before inflation so items from another fragment or an earlier
            // pass are not duplicated.
            menu.clear();
            menuInflater.inflate(R.menu.mailview_actions, menu);
            menuInflater.inflate(R.menu.mailview_additional_actions, menu);
            super.onCreateOptionsMenu(menu, menuInflater);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (isVisible()) {
            actionBarController.invalidateToolbar();
            LOG.d("onPrepareOptionsMenu, " + headerInfo.getSubject());
            long folderId = headerInfo.getFolderId();
            boolean isOutbox = MailBoxFolder.isOutbox(headerInfo.getFolderId());
            // Both spam and unspam are removed for these folders and for the outbox; the next
            // branch keeps only unspam, and any other folder keeps only spam.
            if (folderId == 500000L || folderId == 500001L ||
                    isOutbox) {
                menu.removeItem(R.id.toolbar_mailview_action_spam);
                menu.removeItem(R.id.toolbar_mailview_action_unspam);
            } else if (folderId == 950L) {
                menu.removeItem(R.id.toolbar_mailview_action_spam);
            } else {
                menu.removeItem(R.id.toolbar_mailview_action_unspam);
            }

            // When archiving is needed, either delete or archive is moved into the overflow,
            // depending on whether the current folder shows archive; otherwise archive is removed.
            if (dataManager.needArchiveAction() && !isOutbox) {
                MenuItem archiveMenuItem = menu.findItem(dataManager.showArchiveActionInCurrentFolder() ? R.id.toolbar_mailview_action_delete : R.id.toolbar_mailview_action_archive);
                archiveMenuItem.setShowAsAction(0);
            } else {
                menu.removeItem(R.id.toolbar_mailview_action_archive);
            }

            if (!PrintSupport.isSupported()) {
                menu.removeItem(R.id.toolbar_mailview_action_print);
                menu.removeItem(R.id.toolbar_mailview_action_save_as_pdf);
            }

            if (!canUnsubscribe()) {
                menu.removeItem(R.id.toolbar_mailview_action_unsubscribe);
            }

            if(!canChangeCategory()) {
                menu.removeItem(R.id.toolbar_mailview_action_change_cat);
            }

            // Bulk save and share of attachments are removed when hasFewAttachments reports true.
            if(hasFewAttachments()) {
                menu.removeItem(R.id.toolbar_mailview_action_save_all_attachments);
                menu.removeItem(R.id.toolbar_mailview_action_share_all_attachments);
            }

            if (!dataManager.isFeatureSupported(MailFeature.REDIRECT_MAIL) || isOutbox) {
                menu.removeItem(R.id.toolbar_mailview_action_redirect);
            }

            if (!dataManager.isFeatureSupported(MailFeature.SAVE_TO_CLOUD)) {
                menu.removeItem(R.id.toolbar_mailview_action_save_to_cloud);
            }

            // Save to cloud may already be removed above, so the item is looked up again and can
            // be null.
            MenuItem saveToCloud = menu.findItem(R.id.toolbar_mailview_action_save_to_cloud);
            if (saveToCloud != null) {
                // With no content loaded yet the item keeps its default title; with zero
                // attachments it is removed, otherwise the plural title follows the attachment
                // count.
                if (messageContent != null && messageContent.getAttachCount() == 0) {
                    menu.removeItem(R.id.toolbar_mailview_action_save_to_cloud);
                } else if (messageContent != null) {
                    saveToCloud.setTitle(getResources().getQuantityString(
                            R.plurals.save_attachments_to_cloud,
                            messageContent.getAttachCount()));
                }
            }

            if (isOutbox) {
                menu.removeItem(R.id.toolbar_mailview_action_move);
            }

            // Runs after all removals, so it sees only the items left in the menu.
            updateToolbarItems(menu);
        }
    }

    private boolean canChangeCategory() {
        Configuration config = ConfigurationRepository.from(getAppContext()).getConfiguration();
        Configuration.CategoryChangeBehavior categoryChangeBehaviour = config.getCategoryChangeBehavior();
        //show dots menu item only if config allows it and the current folder supports categories
        boolean result = categoryChangeBehaviour.getViewType().contains(Configuration.CategoryChangeBehavior.ViewType.DOTS)
                && isCategorizableFolder(getHeaderInfo2().getFolderId());

        // The category type decides the flag only if the dots view type is on and the folder is
        // categorizable; otherwise the result stays false.
        if (result) {
            switch (getCategoryModel().getType()) {
                case NO_CATEGORY:
                    result = categoryChangeBehaviour.isAllowAssignCategory();
                    break;
                default:
                    //the message already belongs to a category
                    result = categoryChangeBehaviour.isAllowChangeExistingCategory();
                    break;
            }
        }
        return result;
    }

    @NonNull
    public String getMailMessageId2() {
        // Returns an empty string rather than null when no header is set, matching the NonNull
        // contract.
        return headerInfo == null ? "" : headerInfo.getMailMessageId();
    }

    public String getThreadId() {
        // Also falls back to an empty string when no header is set.
        return headerInfo == null ? "" : headerInfo.getThreadId();
    }

    public boolean isNewsletter() {
        // False when no header is set.
        return headerInfo != null && headerInfo.isNewsletter();
    }

    /**
     * Footer sections in declared order; each uses the base footer delegate except BLANK_FRAME,
     * which uses the blank one.
     */
    enum FooterSections implements FooterDelegate.FooterDelegateProvider {
        SMART_REPLY,
        CARD,
        DFP_AD_BAR,
        BOTTOM_AD_BAR,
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

    /**
     * Wraps the ad view in a container inflated from the DFP banner layout; the ad view fills the
     * width and wraps its height.
     */
    private static class AdBannerHolder {
        @NonNull
        private final PublisherAdView adView;
        @NonNull
        private final ViewGroup container;

        AdBannerHolder(@NonNull Context context, @NonNull PublisherAdView adView) {
            this.adView = adView;
            // Inflated without a parent, so the container gets no layout parameters until it is
            // added somewhere.
            container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.google_dfp_banner_container, null);
            addPublisherView();
        }

        private void addPublisherView() {
            adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            container.addView(adView);
        }

        ViewGroup getContainer() {
            return container;
        }

        PublisherAdView getAdView() {
            return adView;
        }
    }

    private class AttachClickListener implements View.OnClickListener{
        private final Attach attach;

        AttachClickListener(Attach attach) {
            this.attach = attach;
        }

        @Override
        public void onClick(View v) {
            // A null attachment makes the click do nothing.
            if (attach != null) saveAttachToCloud(attach);
        }
    }

    /**
     * Holds the current attachment click listener; it falls back to the default listener after
     * reset.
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

    /**
     * Keeps the most recent save target; each set call replaces the one before, and a path chosen
     * with no target set is ignored.
     */
    private class SaveTargetHolder {
        private SaveTarget target;

        void createTextSaver(String baseUrl) {
            target = new BodyImageCallback(baseUrl);
        }

        void setAttachTarget(AttachInformation attachInfo) {
            target = new AttachSaveCallback(attachInfo);
        }

        void dispatchSave(String path) {
            if (target != null) target.onPathChosen(path);
        }
    }

    private class AttachSaveCallback implements SaveTarget {

        private final AttachInformation attachInfo;

        AttachSaveCallback(AttachInformation attachInfo) {
            this.attachInfo = attachInfo;
        }

        @Override
        public void onPathChosen(String path) {
            // Uses the current message content id and account, so message content must be loaded
            // when a path is chosen.
            startAccessEvent(new SaveAttachEvent(MailViewFragment.this,
                    attachInfo,
                    messageContent.getId(),
                    account,
                    path));
        }
    }

    private class BodyImageCallback implements SaveTarget {

        private final String imageBaseUrl;

        public BodyImageCallback(String imageBaseUrl) {
            this.imageBaseUrl = imageBaseUrl;
        }

        @Override
        public void onPathChosen(String path) {
            startAccessEvent(new LoadBodyImageEvent(MailViewFragment.this,
                    imageBaseUrl,
                    path + "/attach.png"));
        }
    }

    static class FlaggedTextHolder {

        private Pair<Boolean, String> flaggedText;
        private boolean flagged;

        public FlaggedTextHolder(Pair<Boolean, String> flaggedText) {
            this.flaggedText = flaggedText;
        }

        /**
         * Once the pair's first value has been true, isFlagged stays true for this holder.
         */
        public String consumeText(String flag) {
            if (flaggedText.first) {
                flagged = true;
            }
            return flaggedText.second;
        }

        public boolean isFlagged() {
            return flagged;
        }
    }

    static class BannerState {
        private final boolean hidden;

        BannerState(Boolean disabled) {
            this.hidden = !disabled;
        }

        public String getBannerType(String msgId) {
            return "banner";
        }

        public boolean isDisabled() {
            return hidden;
        }
    }
}
