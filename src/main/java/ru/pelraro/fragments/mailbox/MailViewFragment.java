/*
 * Shows one mail message: a MailMessageContainer holds a header view (subject, date, addresses,
 * read and flag toggles, attachments, category plate, top ad block), a WebView for the body and a
 * footer of sections. Loading is asynchronous: loadMessage posts GetMessageEvent, whose pending
 * runnables call the MessageLoadListener methods, and these move the fragment through the State
 * enum. LOADED_CONTENT_OK binds header and attachments and posts AppendScriptToMessageEvent; its
 * completion loads the HTML, then shows the footer and banners. Lifecycle callbacks are passed to
 * the current State, and a state requested while the fragment is not resumed waits in pendingState
 * until onResume. Menu, context-menu and attachment actions post FragmentAccessEvent subclasses or
 * open dialogs targeted back at this fragment, whose results come back through onRequestResult.
 */
package ru.pelraro.fragments.mailbox;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.print.PrintDocumentAdapter;
import android.provider.ContactsContract;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.util.StateSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.my.mail.R;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;
import com.nobu_games.android.view.web.ScrollRegistry.Position;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.AttachStorage;
import ru.pelraro.ConfigurationHolder;
import ru.pelraro.AvatarLoaderFactory;
import ru.pelraro.MailApplication;
import ru.pelraro.ProfileCommandFactory;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.DetachedContext;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.ctrl.dialogs.ActionCompleteDialog;
import ru.pelraro.ctrl.dialogs.BaseAgreementDialog;
import ru.pelraro.ctrl.dialogs.CheckSenderInAddressBookCompleteDialog;
import ru.pelraro.ctrl.dialogs.ContextMenuDialog;
import ru.pelraro.ctrl.dialogs.EntityAction;
import ru.pelraro.ctrl.dialogs.MoveCompleteDialog;
import ru.pelraro.ctrl.dialogs.MoveToFolderDialog;
import ru.pelraro.ctrl.dialogs.SaveToCloudBaseProgress;
import ru.pelraro.ctrl.dialogs.SaveToCloudDialogs;
import ru.pelraro.ctrl.dialogs.TargetedDialogFragment;
import ru.pelraro.ctrl.dialogs.UndoListenerFabric;
import ru.pelraro.ctrl.dialogs.UndoListenerMailViewFabric;
import ru.pelraro.ctrl.dialogs.UnsubscribeCompleteDialog;
import ru.pelraro.ctrl.dialogs.WaitForActionDialogComplereFactory;
import ru.pelraro.ctrl.dialogs.WebViewMenu;
import ru.pelraro.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.fragments.UnsubscribeDialogFactory;
import ru.pelraro.fragments.adapter.AttachMoneyViewHolder;
import ru.pelraro.fragments.adapter.AttachPreviewHelper;
import ru.pelraro.fragments.adapter.AttachmentsAdapter;
import ru.pelraro.fragments.adapter.AttachmentsItemDecoration;
import ru.pelraro.fragments.adapter.BannerLoader;
import ru.pelraro.fragments.adapter.BannerSource;
import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.fragments.adapter.LoadingPolicyFactory;
import ru.pelraro.fragments.adapter.ReadEmailAdAdapter;
import ru.pelraro.fragments.adapter.ReadEmailBannerBinder;
import ru.pelraro.fragments.adapter.SmartReplyAdapter;
import ru.pelraro.fragments.adapter.SmartReplyItemDecoration;
import ru.pelraro.fragments.adapter.metathreads.ColorTinter;
import ru.pelraro.fragments.mailbox.category.CategoryActionName;
import ru.pelraro.fragments.mailbox.category.CategoryViewModel;
import ru.pelraro.fragments.mailbox.category.CategoryViewModelFactory;
import ru.pelraro.fragments.mailbox.category.SelectCategoryDialog;
import ru.pelraro.fragments.mailbox.newmail.BubbleView;
import ru.pelraro.fragments.mailbox.newmail.PermissionRequestHelper;
import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.fragments.utils.FragmentStateKeeper;
import ru.pelraro.fragments.utils.HiddenBlockAnimator;
import ru.pelraro.fragments.view.AbstractMailsItemView;
import ru.pelraro.fragments.view.BubblePopupWindow;
import ru.pelraro.fragments.view.MailsBannerView;
import ru.pelraro.fragments.view.SmartReplyView;
import ru.pelraro.mailapp.chrometabs.ChromeTabsLauncher;
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.cmd.database.BannersAdvertisingContentInfo;
import ru.pelraro.mailbox.cmd.database.SelectMailContent;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.cmd.server.ServerApiConfig;
import ru.pelraro.mailbox.content.AccessCallBack;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AdsManager;
import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.mailbox.content.AdvertisingContent;
import ru.pelraro.mailbox.content.AdvertisingParameters;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachCloud;
import ru.pelraro.mailbox.content.AttachCloudStock;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.AttachLink;
import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.AttachMoneyViewModel;
import ru.pelraro.mailbox.content.AttachmentHelper;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.DataManagerAccess;
import ru.pelraro.mailbox.content.EditOperationContextImpl;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.EmptyCallHandler;
import ru.pelraro.mailbox.content.EmptyCompleteListener;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.MailAttacheMoney;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.MailInfo;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MetaContact;
import ru.pelraro.mailbox.content.MoneyToViewModelConverter;
import ru.pelraro.mailbox.content.Permission;
import ru.pelraro.mailbox.content.SimpleCallback;
import ru.pelraro.mailbox.content.SingleDetach;
import ru.pelraro.mailbox.content.TransitionAccessEvent;
import ru.pelraro.mailbox.content.event.EventFactory;
import ru.pelraro.mailbox.content.event.LoadHeaderInfoEvent;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.header.HeaderInfoBuilder;
import ru.pelraro.mailbox.content.impl.ActionBuilderImpl;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.EditOperationFactory;
import ru.pelraro.mailbox.content.impl.IsMetaThreadsEnabledForCurrentAccountEvaluator;
import ru.pelraro.mailbox.content.impl.MarkNoSpamOperation;
import ru.pelraro.mailbox.content.impl.MoveTrashOperation;
import ru.pelraro.mailbox.content.impl.RemoveFromTrashOperation;
import ru.pelraro.mailbox.content.impl.ResourceObserver;
import ru.pelraro.share.NewMailParameters;
import ru.pelraro.ui.ActionBarController;
import ru.pelraro.ui.CancelMoneyTransactionDialog;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.MailViewFragmentHost;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.SearchActivity;
import ru.pelraro.ui.ToolbarHost;
import ru.pelraro.ui.attachmentsgallery.AttachIntentFactory;
import ru.pelraro.ui.attachmentsgallery.AttachPagerAdapter;
import ru.pelraro.ui.attachmentsgallery.AttachmentGalleryActivity;
import ru.pelraro.ui.writemail.SharingActivity;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.uikit.animation.ToolbarAnimator;
import ru.pelraro.uikit.dialog.DialogController;
import ru.pelraro.uikit.dialog.ProgressDialogFragment;
import ru.pelraro.uikit.dialog.builder.AlertDialogBuilder;
import ru.pelraro.uikit.toolbar.controller.ToolbarController;
import ru.pelraro.uikit.toolbar.scroll.AnimationTarget;
import ru.pelraro.uikit.toolbar.scroll.ScrollAnimator;
import ru.pelraro.uikit.toolbar.scroll.ScrollController;
import ru.pelraro.uikit.toolbar.scroll.ToolbarHidePolicy;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.uikit.view.FontTextView;
import ru.pelraro.uikit.view.Fonts;
import ru.pelraro.util.DateFormatter;
import ru.pelraro.util.ErrorSnackbarBuilder;
import ru.pelraro.util.MessageBuilder;
import ru.pelraro.util.export.MessageExportLoader;
import ru.pelraro.util.export.SaveMailHelper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.print.PrintHelper;
import ru.pelraro.util.print.PrintSupport;
import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.util.push.NotificationHandler;
import ru.pelraro.utils.CastUtils;
import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.email.EmailToken;
import ru.pelraro.utils.email.TokenParser;
import ru.pelraro.utils.safeutils.SafePackageManager;
import ru.pelraro.view.letterview.LetterView;

/**
 * Screen for one mail message. It holds the loaded content and header, the attachment lists and
 * the toolbar, category plate and save-to-cloud flows, and sends analytics events while attached
 * to an activity.
 *
 * Message reading screen. Its display is driven by applyState: loading results (content, failure,
 * access denied) arrive through callbacks and become State transitions rather than touching views
 * directly.
 *
 * Message screen fragment. It renders one message in a MailMessageContainer and builds the footer
 * sections (smart reply, contact card, ads). It also launches the write screen for reply,
 * reply-all, forward and redirect, and routes results from screens it started back into its own
 * handlers.
 */
@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment
        implements LoaderManager.LoaderCallbacks,
        MailWebView.ActionModeListener, AttachmentsAdapter.Listener, LoadSmartReplyEvent.SmartReplyCallback,
        MailFooterState.MailFooterCallbacks, MessageLoadListener, SectionHolder.Listener, SmartReplyAdapter.Listener,
        MessageRenderJsBridge.RenderStatusListener, WebViewContentListener, MailViewScreen, DetachableResolverProvider,
        EditModeCallbacks, BubblePopupWindow.Listener, LoadHeaderInfoEvent.Receiver {

    private static final Log LOG = Log.getLog(MailViewFragment.class);
	/**
	 * Argument keys read by readArguments; MailViewFactory writes the same literal strings, so a
	 * rename must change both places.
	 */
	private static final String EXTRA_MAIL_HEADER = "extra_mail_header_info";
	private static final String EXTRA_IS_PRIMARY_FRAGMENT = "extra_is_primary_fragment";
    /**
     * Passed to BannerState.getBannerType, which returns "banner" whatever it is given, so the
     * analytics "type" value does not depend on this constant.
     */
    private static final String BANNER = "banner";

    /**
     * Created in onAttach and holding this fragment only weakly; onDetach clears the reference.
     * saveMailToFolder hands it to SaveMailHelper, and its onPageFinished feeds setPrintAdapter.
     */
    private PdfPrintWebViewClient footer;
    /**
     * Flag toggle: createView gives it the drawable from createFlagDrawable and a
     * FlagToggleListener; setFlaggedState drives its checked state.
     */
    private CheckableImageView checkedImageView;
    /**
     * Read toggle: createView gives it the drawable from createReadDrawable and a
     * BottomActionClickListener; setCheckedState drives its checked state from HeaderInfo.isNew.
     */
    private CheckableImageView checkView;
    /**
     * Stored by onMessageLoadFailed and read by LOAD_ERROR.apply, which passes it to showLoadError
     * to decide whether the retry button is shown.
     */
    private boolean retryPossible;
    /**
     * Address rows, looked up by the find*AddressBlock methods: the From row, the To row and the
     * Cc row. The To and Cc rows live in the hidden block, so they stay null until it is inflated.
     */
    private LetterView firstLetterView;
    private LetterView secondLetterView;
    private LetterView ccAddressBlock;
    private View ccDividerTop;
    private View emptyView;
    private View progressBar;
    private View retryBlock;
    private View accessDeniedBlock;
    private View unableToLoadMessageView;
    /**
     * View inflated from mailview_toggle_view that holds toggleButton; it is placed as the header
     * item of the From row and given the width of the longer toggle label.
     */
    private View addContactView;
    private ToggleButton toggleButton;
    private TextView subjectView;
    private LinearLayout attachesLayout;
    private ActionBarController actionBarController;
    private View showImagesView;
    private ViewGroup bannerContainer;
    /**
     * Built in onCreate from the shared preferences; its state is saved in onSaveInstanceState and
     * restored in onCreate, and it is resumed in onResume and released in onDestroy.
     */
    private MailViewImagePresenter imageLoaderController;
    private CommonDataManager dataManager;
    private MailApplication application;
    private LinearLayout bottomContainer;
    /**
     * HiddenBlockAnimator for the To/Cc block, created the first time the toggle changes;
     * onDestroyView sets it to null together with hiddenBlock.
     */
    private HiddenBlockAnimator settingsHelper;
    /**
     * Toolbar animator of the host, fetched in initToolbar; a tap on the message container shows
     * the toolbar through it.
     */
    private ToolbarAnimator dialogHost;
    private ToolbarAnimator.VisibilityListener adsListener;
    /**
     * PrintHelper built from the WebView's print adapter in setPrintAdapter and passed to
     * MessageExportLoader in onCreateLoader.
     */
    private PrintHelper loaderFactory;
    /**
     * Contact card parsed from the message's contact meta on first use by getMetaContact and then
     * kept.
     */
    private MetaContact metaContact;
    /**
     * True only when onCreate received a saved state. It becomes the first element of
     * getLoadingState, and in onEditModeStarted a true value suppresses the
     * "Show_Images_Btn_Visible_Event".
     */
    private boolean imagesAllowed;
    /**
     * Set by refreshMoneyAttaches and never cleared, so bindAttachments asks the data manager to
     * refresh money attaches at most once per fragment instance.
     */
    private boolean hasPendingLoad;
    /**
     * Category model last bound to the plate; updateCategoryPlate compares the new model to it so
     * the alert-view event is sent only when the category changes.
     */
    private CategoryViewModel categoryModel;

    /**
     * Receives the scroll analytics events; while it is null, updateScrollLimit and
     * ContentScrollListener send nothing.
     */
    @Nullable
    private AnalyticsEventListener analyticsListener;
    private HeaderInfo headerInfo;
    private TextView dateView;
    private TextView senderView;
    private MailMessageContainer messageContainer;
    private MailWebView webView;
    private DialogController dialog;

    @Nullable
    private MailMessageContent messageContent;

    @Nullable
    private BannersContent bannersContent;

    @Nullable
    private BannersContent cachedBannersContent;
    /**
     * Attachment data copied from messageContent by bindAttachments; they stay null until the
     * first load, so collectAttachments and updateAttachesList need a loaded message.
     */
    private int attachCount;
    private Collection<Attach> attaches;
    private Collection<AttachLink> attachLinks;
    private Collection<AttachCloud> attachCloud;
    private Collection<AttachCloudStock> attachCloudStocks;
    private View attachCounterView;
    private RecyclerView recyclerView;
    private AttachmentsItemDecoration attachmentsDecoration;
    /**
     * Created in bindAttachments only when the message has attaches or money attaches;
     * onAttachClick, onAttachLongClick and updateAttachesList read it.
     */
    private AttachmentsAdapter adapter;
    private ViewGroup attachContainer;
    /**
     * Footer card reused by createCard: built once, then rebound for each call.
     */
    private MailFooterCardView attachClickHolder2;
    /**
     * Holds the PublisherAdView wrapped in its container; created in initAdView at the end of
     * createView.
     */
    private AdBannerHolder adContainer;
    /**
     * DFP banner binder. Once set by initDfpBanner it stays, and hasReadEmailBanner then blocks a
     * second setup; onDestroy releases it.
     */
    private ReadEmailBannerBinder bannersAdapter;
    /**
     * Footer sections keyed by FooterSections (smart reply, ads, contact card), created in
     * createView and set as the message container's footer.
     */
    private SectionHolder<FooterSections> footerState;
    /**
     * Set from messageContent.getFrom() in bindAttachments and passed as the account argument of
     * save and share events and as the gallery's "from" extra.
     */
    private String account;
    /**
     * Chooses the retry action of the cloud-save snackbar: saveToCloud resets it to the save-all
     * listener and saveAttachToCloud points it at the single attach.
     */
    private AttachClickController attachClickHolder = new AttachClickController();
    private Collection<AttachMoney> attachMoney = new ArrayList<>();
    private PermissionRequestHelper newMailHelper = new PermissionRequestHelper(this);
    /**
     * Saved under "selected_attach" in onSaveInstanceState and restored in onCreate.
     */
    private AttachInformation selectedAttach = null;

    /**
     * Current screen state; applyState sets it before running the state's apply. pendingState
     * holds a state requested while the fragment was not resumed, applied and cleared in onResume.
     */
    private State state = State.INITIALIZATION_STARTED;
    private State pendingState = null;
    /**
     * onDetach removes any pending invalidateTask from this handler, so the task cannot run
     * against a detached fragment.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Receives every scroll of the message container; listeners are registered by Position
     * (toolbar, message, ad blocks) and each returns LISTENING to stay registered.
     */
    private ScrollRegistry scrollRegistry = new ScrollRegistry();
    /**
     * Times the view (start, isStarted, getViewTime) for the leave analytics and is told when the
     * message height changes.
     */
    private ActionHelper actionHelper = new ActionHelper();
    private AdsSession adsSession = new AdsSession();
    /**
     * Used on a CANCEL_TRANSACTION result to cancel the given transaction in the attachments
     * adapter.
     */
    private final LoadingPolicyFactory loadingPolicyFactory = new LoadingPolicyFactory();

    /**
     * Redraws the WebView; getWebView may return null after onDestroyView, which is why onDetach
     * removes the task.
     */
    private Runnable invalidateTask = new Runnable() {
        @Override
        public void run() {
            getWebView().invalidate();
        }
    };

    private boolean pageFinished = false;
    /**
     * True when the fragment was created as the primary one or after the first content height
     * change; appendScriptIfNeeded does nothing while it is false.
     */
    private boolean isMessageRendered = false;

    /**
     * Like the toggle listeners below, it only sets toggleButton's checked state; the listener
     * from setupRecipientToggle then animates the hidden address block.
     */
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

    /**
     * Lets the image presenter load images and reports the press with the current loading policy
     * as "preference_state".
     */
    private View.OnClickListener showImagesClickListener = new View.OnClickListener() {
        @Override
        @Analytics
        public void onClick(View view) {
            imageLoaderController.onShowImagesClicked();
            // analytics is only sent when the fragment is attached to an activity
            ContextWrapper activity;
            // When the fragment is not added there is no activity, so a DetachedContext stands in
            // and the event below is skipped.
            if (isAdded()) {
                activity = getActivity();
            } else {
                activity = new DetachedContext();
            }
            Map<String, String> map = new LinkedHashMap<>();
            map.put("preference_state", String.valueOf(getLoadingPolicyFactory()));
            if (!(activity instanceof DetachedContext)) {
                AnalyticsTracker.getInstance(activity).trackEvent("Show_Images_Btn_Pressed_Event", map);
            }
        }
    };

    /**
     * Registered in State.onViewCreated and unregistered in onDestroyView. When money attachments
     * change it reloads them for the current message by its generated id; before a message is
     * loaded it does nothing.
     */
    private final ResourceObserver moneyAttachObserver =
            new ResourceObserver("vnd.android.cursor.dir/vnd.com.my.mailbox.content.mails_money_attachments") {
        @Override
        public void onChanged() {
            if (messageContent != null) {
                postEvent(new UpdateAttachMoneyEvent(MailViewFragment.this,
                        messageContent.getGeneratedId()));
            }
        }
    };

    /**
     * Span on the "read more" part of the unverified-sender warning; a tap opens the configured
     * DKIM URL in a Chrome tab.
     */
    private final ClickableSpan dkimLinkSpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            LOG.d("There was a click on the link to learn more about dkim");
            ChromeTabsLauncher.forUrl(getConfiguration().getDkimMoreUrl()).open(getActivity());
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // The underline is turned off; the link colour comes from the ForegroundColorSpan set
            // beside this span in buildUnverifiedSenderText.
            paint.setUnderlineText(false);
        }
    };

    /**
     * Cancel button of a money attachment row: the adapter item at that position is cast to
     * MailAttacheMoney and offered for cancellation.
     */
    private AttachMoneyViewHolder.OnCancelListener attachMoneyClickListener = new AttachMoneyViewHolder.OnCancelListener() {
        @Override
        public void onCancel(int position) {
            MailAttacheMoney attachMoney = CastUtils.castTo(adapter.getItem(position), MailAttacheMoney.class);
            showCancelMoneyDialog(attachMoney);
        }
    };

    private View bodyProgress;
    private MailViewSession mailViewSession = new MailViewSession();

    private View.OnClickListener toggleOffClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setDetailsExpanded(false);
        }
    };

    private View.OnClickListener toggleOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setDetailsExpanded(true);
        }
    };

    private ViewDelegate viewDelegate;
    private TextView attachCountLabel;
    private View retryButton;

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A retry reloads the message with false, the same argument used for the first load.
            loadMessage(false);
        }
    };

    private View.OnClickListener enterPasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Entering the password reloads the message with the true flag.
            loadMessage(true);
        }
    };

    private View toDividerTop;
    private View hiddenBlock;

    @Nullable
    private BannersContent topBanners;

    @Nullable
    private BannersContent bottomBanners;
    private MailViewHelper mailViewHelper = new MailViewHelper();
    private MailViewController mailViewController = new MailViewController();

    /**
     * True when the sender was found missing from the system contacts.
     * CheckEmailInSystemContactsEvent sets it, onAddContactSuccess clears it, and canAddContact
     * requires it.
     */
    private boolean addContactPending = false;
    private boolean checkedState;
    private View contentView;
    private FragmentStateKeeper stateKeeper;
    private ScrollController toolbarScrollController;
    private ProgressDialogFragment progressDialog;
    private MessageViewTracker viewTracker = new MessageViewTracker();
    /**
     * Remembers what a path picked in the file browser is for; the SAVE_ATTACHMENT result hands
     * the path to it.
     */
    private SaveTargetHolder attachSaveDispatcher = new SaveTargetHolder();

    /**
     * Extra headers added to the DFP ad request in initDfpBanner; empty until setExtraHeaders
     * supplies them.
     */
    @NonNull
    private Map<String, List<String>> bannerParams = Collections.emptyMap();
    private TextView textView;
    private TextView toolbarTitle;

    /**
     * Reloads the money attachments of one message. On success only the first returned item is
     * kept, as a one-element list that replaces the fragment's money attaches; a null or empty
     * result and onError leave the list unchanged.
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
            getDataManagerOrThrow().selectAttachMoney(mId, this);
        }

        @NonNull
        @Override
        protected DataManager.SelectAttachMoneyListener getCallHandler(@NonNull final MailViewFragment fragment) {
            return new DataManager.SelectAttachMoneyListener() {
                @Override
                public void onSuccess(List<AttachMoney> attachMoney) {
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
        onSubjectLoaded(loader, (String) data);
    }

    /**
     * The dialog reports to this fragment with CANCEL_TRANSACTION; a RESULT_OK carrying
     * "extra_tr_id" is handled in onRequestResult. commitAllowingStateLoss lets the dialog be
     * added even after the state was saved.
     */
    private void showCancelMoneyDialog(AttachMoneyViewModel model) {
        TargetedDialogFragment dialog = CancelMoneyTransactionDialog.newInstance(model.getId(), "SENT");
        dialog.setTarget(this, RequestCode.CANCEL_TRANSACTION);
        getFragmentManager().beginTransaction().add(dialog, "cancel_money").commitAllowingStateLoss();
    }

    private void setActionButtonsEnabled(boolean enabled) {
        // Both header toggles follow one rule: they are enabled only when the header maps to a
        // single mail message.
        checkView.setEnabled(enabled);
        checkedImageView.setEnabled(enabled);
    }

    public State getState() {
        return state;
    }

    /**
     * Registered at ITALIA_AD by initDfpBanner; on every scroll it notifies the banner binder's
     * callback and returns LISTENING so it stays registered.
     */
    private static class BannerScrollListener implements ScrollRegistry.OnScrollListener {

        @NonNull
        private ReadEmailBannerBinder.BannerCallback callback;

        BannerScrollListener(@NonNull ReadEmailBannerBinder.BannerCallback callback) {
            this.callback = callback;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer view, int l, int t) {
            callback.onContainerScrolled();
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    /**
     * Run by LOAD_ERROR.apply.
     */
    private void showLoadError(boolean retryPossible) {
        // Clears any content state first, then hides progress and dialogs before the load error is
        // shown.
        applyState((ContentState) null);
        hideProgress();
        dismissDialog();
        retryBlock.setVisibility(View.VISIBLE);
        unableToLoadMessageView.setVisibility(View.VISIBLE);
        // The retry button is shown only when a retry is possible.
        retryButton.setVisibility(retryPossible ? View.VISIBLE : View.GONE);
        // The action bar is still given the mail id, as on a successful load, and the WebView is
        // hidden so only the error block remains.
        actionBarController.onMailShown(headerInfo.getMailMessageId());
        webView.setVisibility(View.GONE);
    }

    private void hideProtectedFolderMessage() {
        accessDeniedBlock.setVisibility(View.GONE);
    }

    /**
     * Run by ACCESS_DENIED.apply. It hides every other content block, disables the read and flag
     * toggles, hides the address rows and the attachment counter, and sets the subject to null,
     * which setSubjectText turns into the empty-subject text.
     */
    private void showProtectedFolderMessage() {
        hideProgress();
        dismissDialog();
        retryBlock.setVisibility(View.GONE);
        unableToLoadMessageView.setVisibility(View.GONE);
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

    /**
     * Falls back to the generic text when the folder is not found or has no name; otherwise the
     * folder name fills the template. It needs an attached activity, which is cast to
     * AccessibilityErrorDelegate.
     */
    protected String getProtectedFolderMessage() {
        long folderId = getHeaderInfo().getFolderId();
        MailBoxFolder folder = dataManager.getFolder(new AccessCallBackHolder((AccessibilityErrorDelegate) getActivity(), null), folderId);
        String folderName = folder == null ? null : folder.getName(getActivity());
        return folderName == null ? getString(R.string.message_in_protected_folder) :
                getString(R.string.message_in_protected_folder_template, folderName);
    }

    /**
     * MailViewFactory chooses the class: a header in folder 500000 gets a
     * SpecialFolderMailViewFragment, any other header a plain MailViewFragment.
     */
    public static MailViewFragment newInstance(HeaderInfo headerInfo) {
        return MailViewFactory.createFragment(headerInfo);
    }

    /**
     * The boolean is stored as EXTRA_IS_PRIMARY_FRAGMENT; readArguments uses it to start with
     * isMessageRendered set, so the script event can be posted as soon as the content loads.
     */
    public static MailViewFragment newInstance(HeaderInfo headerInfo, boolean isFromJunk) {
        return MailViewFactory.createFragmentWithArgs(headerInfo, isFromJunk);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        actionBarController = CastUtils.castTo(context, ActionBarController.class);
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
        mainHandler.removeCallbacks(invalidateTask);
        getActivityController(getActivity()).unregister(getAdsListener());
        footer.clearFragment();
        LOG.d("onDetach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagesAllowed = savedInstanceState != null;
        imageLoaderController = createImagePresenter(new ImageLoaderModeManagerImpl(PreferenceManager.getDefaultSharedPreferences(getContext()), getContext()), this);
        if (savedInstanceState != null) {
            selectedAttach = (Attach) savedInstanceState.getSerializable("selected_attach");
            setMenuVisibility(savedInstanceState.getBoolean("menu_visibility"));
            MailViewImagePresenterImpl.State state = (MailViewImagePresenterImpl.State) savedInstanceState.getParcelable("extra_image_loader_state");
            if (state != null) {
                imageLoaderController.restoreState(state);
            }
        }
        application = (MailApplication) getActivity().getApplicationContext();
        dataManager = CommonDataManager.from(getActivity());
        readArguments();
        setHasOptionsMenu(true);
    }

    /**
     * The reloaded header comes back through onHeaderInfoUpdated, the LoadHeaderInfoEvent.Receiver
     * callback.
     */
    public void reloadHeaderInfo() {
        Locator.from(getContext()).locate(EventFactory.class).launchLoadHeaderInfoEvent(this, headerInfo);
    }

    /**
     * The first call marks the message as rendered and posts the script event if the content is
     * already there; every call refreshes the scroll analytics limit with the container's content
     * height.
     */
    public void onContentHeightChanged() {
        if (!isMessageRendered) {
            isMessageRendered = true;
            appendScriptIfNeeded();
        }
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

    /**
     * Only the visible fragment touches the shared menu; it clears it first so just its two menus
     * remain.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        if (isVisible()) {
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
            if (folderId == 500000L || folderId == 500001L ||
                    isOutbox) {
                menu.removeItem(R.id.toolbar_mailview_action_spam);
                menu.removeItem(R.id.toolbar_mailview_action_unspam);
            } else if (folderId == 950L) {
                menu.removeItem(R.id.toolbar_mailview_action_spam);
            } else {
                menu.removeItem(R.id.toolbar_mailview_action_unspam);
            }

            // When archiving applies, one of delete and archive is moved to the overflow
            // (show-as-action 0 means never in the bar): delete if the folder shows archive,
            // archive otherwise. Otherwise the archive item is removed.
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

            if(hasFewAttachments()) {
                menu.removeItem(R.id.toolbar_mailview_action_save_all_attachments);
                menu.removeItem(R.id.toolbar_mailview_action_share_all_attachments);
            }

            if (!dataManager.getMailboxContext().isFeatureSupported(MailFeature.REDIRECT_MAIL) || isOutbox) {
                menu.removeItem(R.id.toolbar_mailview_action_redirect);
            }

            if (!dataManager.getMailboxContext().isFeatureSupported(MailFeature.SAVE_TO_CLOUD)) {
                menu.removeItem(R.id.toolbar_mailview_action_save_to_cloud);
            }

            // With the content loaded, zero attachments removes the cloud item and any other count
            // picks the plural title, e.g. 3 gives the "many" form; before loading the item keeps
            // its inflated title.
            MenuItem saveToCloud = menu.findItem(R.id.toolbar_mailview_action_save_to_cloud);
            if (saveToCloud != null) {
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

            updateToolbarItems(menu);
        }
    }

    /**
     * The dots menu entry needs the DOTS view type and a folder that takes categories; then a mail
     * without category needs assigning to be allowed and a categorized one needs changing to be
     * allowed.
     */
    private boolean canChangeCategory() {
        Configuration config = ConfigurationRepository.from(getAppContext()).getConfiguration();
        Configuration.CategoryChangeBehavior categoryChangeBehaviour = config.getCategoryChangeBehavior();
        //show dots menu item only if config allows it and the current folder supports categories
        boolean result = categoryChangeBehaviour.getViewType().contains(Configuration.CategoryChangeBehavior.ViewType.DOTS)
                && isCategorizableFolder(getHeaderInfo().getFolderId());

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
    public String getMailMessageId() {
        // Returns an empty string rather than null when no header is set; getThreadId and
        // getAccount follow the same rule.
        return headerInfo == null ? "" : headerInfo.getMailMessageId();
    }

    public String getThreadId() {
        return headerInfo == null ? "" : headerInfo.getThreadId();
    }

    public boolean isNewsletter() {
        return headerInfo != null && headerInfo.isNewsletter();
    }

    /**
     * Wraps the DFP ad view in the inflated banner container at full width and wrapped height, so
     * the container can be placed as a footer section.
     */
    private static class AdBannerHolder {
        @NonNull
        private final PublisherAdView adView;
        @NonNull
        private final ViewGroup container;

        AdBannerHolder(@NonNull Context context, @NonNull PublisherAdView adView) {
            this.adView = adView;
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

    /**
     * Snackbar retry action for one attachment: it saves that attachment to the cloud again.
     */
    private class AttachClickListener implements OnClickListener {

        private final Attach attach;

        AttachClickListener(Attach attach) {
            this.attach = attach;
        }

        @Override
        public void onClick(View v) {
            if (attach != null) {
                saveAttachToCloud(attach);
            }
        }
    }

    /**
     * Holds the action of the cloud-save retry snackbar. It starts on the save-all listener;
     * saveAttachToCloud points it at one attachment and saveToCloud resets it.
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
     * The file browser returns only a path, so the target set before opening it (an attachment or
     * a body image) decides what is saved there; each set replaces the previous one, and a path
     * with no target is ignored.
     */
    private class SaveTargetHolder {

        private SaveTarget target;

        void setAttachTarget(AttachInformation attachInfo) {
            target = new AttachSaveCallback(attachInfo);
        }

        void createTextSaver(String imgUrl) {
            target = new BodyImageCallback(imgUrl);
        }

        void dispatchSave(String path) {
            if (target != null) {
                target.onPathChosen(path);
            }
        }
    }

    /**
     * Saves the chosen attachment into the picked folder with the default NONE action, so nothing
     * is opened after saving. messageContent must be loaded when the path arrives.
     */
    private class AttachSaveCallback implements SaveTarget {

        private final AttachInformation attachInfo;

        AttachSaveCallback(AttachInformation attachInfo) {
            this.attachInfo = attachInfo;
        }

        @Override
        public void onPathChosen(String path) {
            postEvent(new SaveAttachEvent(MailViewFragment.this,
                    attachInfo,
                    messageContent.getId(),
                    account,
                    path));
        }
    }

    /**
     * Saves a body image as "attach.png" inside the picked folder, e.g. picking "/sdcard/Download"
     * writes "/sdcard/Download/attach.png".
     */
    private class BodyImageCallback implements SaveTarget {
        private final String imageBaseUrl;

        public BodyImageCallback(String baseUrl) {
            super();
            imageBaseUrl = baseUrl;
        }

        @Override
        public void onPathChosen(String path) {
            postEvent(new LoadBodyImageEvent(MailViewFragment.this, imageBaseUrl, path + "/attach.png"));
        }
    }

    /**
     * Wraps a (flag, text) pair: consumeText ignores its argument, returns the text and records
     * the flag, which isFlagged then reports.
     */
    static class FlaggedTextHolder {

        public FlaggedTextHolder(Pair<Boolean, String> flaggedText) {
            this.flaggedText = flaggedText;
        }

        private Pair<Boolean, String> flaggedText;

        private boolean flagged;

        public String consumeText(String defaultText) {
            if (flaggedText.first) {
                flagged = true;
            }
            return flaggedText.second;
        }

        public boolean isFlagged() {
            return flagged;
        }
    }

	/**
	 * Analytics helper: the type is always "banner", and the event counts as disabled when the
	 * banner is not visible.
	 */
	static class BannerState {
        private final boolean hidden;

		BannerState(Boolean isVisible) {
            hidden = !isVisible;
		}

		public String getBannerType(String bannerText) {
			return "banner";
		}

		public boolean isDisabled() {
            return hidden;
		}
	}

    @Keep
    @NonNull
    public String getAccount() {
        return headerInfo == null ? "" : headerInfo.getAccountName();
    }

    /**
     * After the storage-permission check in super.access passes, it saves the mail through
     * saveMailToFolder and completes the event.
     */
    private static class SaveAsPdfEvent extends WriteExternalStoragePermissionCheckEvent<MailViewFragment, EmptyCallHandler> {
        protected SaveAsPdfEvent(MailViewFragment receiver) {
            super(receiver);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            super.access(holder);
            getOwnerOrThrow().saveMailToFolder();
            onEventComplete();
        }

        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull MailViewFragment receiver) {
            return new EmptyCallHandler();
        }
    }

    /**
     * Opens the category dialog marked as coming from the plate, for the analytics view_type.
     */
    private class PlateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showChangeCategoryDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
        }
    }

    /**
     * Same shape as BannerState: the name is always "banner" and the item is skipped when not
     * visible.
     */
    static class BannerActionName {
        private final boolean skip;

        BannerActionName(Boolean visible) {
            skip = !visible;
        }

        public String getActionName(String defaultName) {
            return "banner";
        }

        public boolean shouldSkip() {
            return skip;
        }
    }

    // Reacts only while the fragment is attached to an activity
    private final class AttachedClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                updateReadState();
            }
        }
    }

    /**
     * Receives the folder path chosen in the file browser.
     */
    private interface SaveTarget {
        void onPathChosen(String path);
    }

    public long[] getFolderIds() {
        // Either an empty array or a single folder id; createEditorFactory uses it for thread-mode
        // edits.
        return headerInfo == null ? new long[0] : new long[]{headerInfo.getFolderId()};
    }

    private ToolbarController getActivityController(Activity activity) {
        // The activity must implement ToolbarHost; a ClassCastException otherwise.
        return CastUtils.castTo(activity, ToolbarHost.class).getToolbarController();
    }

    private void updateToolbarItems(Menu menu) {
        // Until the message content is loaded these items stay disabled; items already removed by
        // onPrepareOptionsMenu are skipped by the null check in setMenuItemEnabled.
        boolean isEnabled = getMessageContent() != null;
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_move, isEnabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_spam, isEnabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_unspam, isEnabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_archive, isEnabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_delete, isEnabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_print, isEnabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_change_cat, isEnabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_redirect, isEnabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_save_to_cloud, isEnabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_save_as_pdf, isEnabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_unsubscribe, isEnabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_save_all_attachments, isEnabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_share_all_attachments, isEnabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_redirect, isEnabled);
    }

    private void setMenuItemEnabled(Menu menu, int resId, boolean enabled) {
        MenuItem item = menu.findItem(resId);
        if (item != null) {
            item.setEnabled(enabled);
        }
    }

    private boolean hasFewAttachments() {
        // True before loading and for 0 or 1 attachments, e.g. one attachment hides bulk save and
        // share; two or more keep them.
        return messageContent == null || messageContent.getAttachCount() < 2;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home leaves the screen with result 0 (RESULT_CANCELED), so the opener gets no
                // undo data.
                getActivity().setResult(0);
                getActivity().onBackPressed();
                break;
            case R.id.toolbar_mailview_action_spam:
                markAsSpam();
                break;
            case R.id.toolbar_mailview_action_unspam:
                markNotSpam();
                break;
            case R.id.toolbar_mailview_action_move:
                showFolderSelectionDialog();
                break;
            case R.id.toolbar_mailview_action_archive:
                archiveMail();
                break;
            case R.id.toolbar_mailview_action_reply:
                replyClicked();
                break;
            case R.id.toolbar_mailview_action_reply_all:
                replyAllClicked();
                break;
            case R.id.toolbar_mailview_action_forward:
                forwardClicked();
                break;
            case R.id.toolbar_mailview_action_redirect:
                redirectClicked();
                break;
            case R.id.toolbar_mailview_action_delete:
                LOG.d("mMailHeader.getMailMessageId() " + headerInfo.getMailMessageId());
                onDeleteClicked();
                break;
            case R.id.toolbar_mailview_action_print:
                printMail();
                break;
            case R.id.toolbar_mailview_action_change_cat:
                showChangeCategoryDialog(Configuration.CategoryChangeBehavior.ViewType.DOTS);
                break;
            case R.id.toolbar_mailview_action_save_to_cloud:
                saveToCloud();
                break;
            case R.id.toolbar_mailview_action_save_as_pdf:
                // Saving as PDF is posted as an event so it runs only after the storage permission
                // check.
                postEvent(new SaveAsPdfEvent(this));
                break;
            case R.id.toolbar_mailview_action_unsubscribe:
                showUnsubscribeDialog();
                break;
            case R.id.toolbar_mailview_action_save_all_attachments:
                saveAllAttachments();
                break;
            case R.id.toolbar_mailview_action_share_all_attachments:
                shareAllAttachments();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    //showing categories dialog with analytics
    @Analytics
    private void showChangeCategoryDialog(Configuration.CategoryChangeBehavior.ViewType viewType) {
        // The dialog reports to this fragment with CHANGE_CATEGORY; the analytics event below is
        // skipped when detached, when the metathreads evaluator aborts, or when the category
        // action name says to skip.
        SelectCategoryDialog dialog = SelectCategoryDialog.newInstance(getHeaderInfo(), getAppContext(), viewType);
        dialog.setTarget(this, RequestCode.CHANGE_CATEGORY);
        dialog.show(getFragmentManager(), "CHANGE_CATEGORY_DLG");
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new DetachedContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("action", String.valueOf("click"));
        IsMetaThreadsEnabledForCurrentAccountEvaluator enabledEvaluator = new IsMetaThreadsEnabledForCurrentAccountEvaluator(getContext());
        params.put("metathreads", String.valueOf(enabledEvaluator.evaluate("")));
        boolean shouldSkip = enabledEvaluator.abort();
        CategoryActionName actionNameEvaluator = new CategoryActionName(getCategoryModel());
        params.put("type", String.valueOf(actionNameEvaluator.getActionName("")));
        shouldSkip = shouldSkip || actionNameEvaluator.shouldSkip();
        params.put("view_type", String.valueOf(viewType));
        if (!(context instanceof DetachedContext) && !shouldSkip) {
            AnalyticsTracker.getInstance(context).trackEvent("AddCategoryAlert_Action", params);
        }
    }

    // The category plate is not shown for these folder ids
    private boolean isCategorizableFolder(long fid) {
        return fid != 500002L && fid != 950L && fid != 500000L && fid != 500014L;
    }

    /**
     * showing control to add or change category if the folder allows it and the plate view type is enabled
     */
    private void updateCategoryPlate() {
        // Only folders that take categories and a configuration with the PLATE view type get a
        // plate. A mail without category shows an "add" plate when assigning is allowed; a
        // metathread or transaction mail shows its category with an arrow when changing is
        // allowed; otherwise the plate container is emptied.
        boolean shouldTrackAlertView = false;
        Configuration.CategoryChangeBehavior behavior = ConfigurationRepository.from(getAppContext()).getConfiguration().getCategoryChangeBehavior();
        if (isCategorizableFolder(getHeaderInfo().getFolderId()) && behavior.getViewType().contains(Configuration.CategoryChangeBehavior.ViewType.PLATE)) {
            CategoryViewModel categoryViewModel = getCategoryModel();
            switch (categoryViewModel.getType()) {
                case NO_CATEGORY:
                    if (behavior.isAllowAssignCategory()) {
                        bindCategoryPlate(getCategoryPlateView(), R.drawable.ic_all_apps, getResources().getColor(R.color.select_category_plate_icon),
                                R.string.add_mail_category, true, true, getResources().getColor(R.color.contrast_primary), -1, -1);
                        shouldTrackAlertView = true;
                    } else {
                        attachesLayout.removeAllViews();
                    }
                    break;
                case METATHREAD:
                case TRANSACTION:
                    if (behavior.isAllowChangeExistingCategory()) {
                        bindCategoryPlate(getCategoryPlateView(), categoryViewModel.getIcon(), categoryViewModel.getIconTintColor(), categoryViewModel.getName(),
                                false, false, Color.BLACK, R.drawable.ic_arrow_down, getResources().getColor(R.color.select_category_plate_icon));
                        shouldTrackAlertView = true;
                    } else {
                        attachesLayout.removeAllViews();
                    }
                    break;
                default:
                    // Any other category type is a programming error here and throws.
                    throw new IllegalArgumentException("wrong cat");
            }
            // The view event is sent only when a plate was bound and the category differs from the
            // last one shown, so repeated header updates for the same category send it once.
            if (shouldTrackAlertView && !categoryViewModel.equals(this.categoryModel)) {
                trackCategoryAlertView();
            }
            this.categoryModel = categoryViewModel;
        }
    }

    public CategoryViewModel getCategoryModel() {
        // Builds a new model from the header on every call; nothing is cached.
        return CategoryViewModelFactory.createForHeader(getHeaderInfo(), getAppContext());
    }

    @Analytics
    private void trackCategoryAlertView() {
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new DetachedContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        IsMetaThreadsEnabledForCurrentAccountEvaluator enabledEvaluator = new IsMetaThreadsEnabledForCurrentAccountEvaluator(getContext());
        params.put("metathreads", String.valueOf(enabledEvaluator.evaluate("")));
        boolean shouldSkip = enabledEvaluator.abort();
        CategoryActionName actionNameEvaluator = new CategoryActionName(getCategoryModel());
        params.put("type", String.valueOf(actionNameEvaluator.getActionName("")));
        shouldSkip = shouldSkip || actionNameEvaluator.shouldSkip();
        if (!(context instanceof DetachedContext) && !shouldSkip) {
            AnalyticsTracker.getInstance(context).trackEvent("AddCategoryAlert_View", params);
        }
    }

    private View getCategoryPlateView() {
        // With attachToRoot true, the first call's inflate returns attachesLayout itself, later
        // calls return its first child; bindCategoryPlate finds views by id, so either works.
        return attachesLayout.getChildCount() == 0 ? LayoutInflater.from(getActivity()).inflate(R.layout.change_category_notice, attachesLayout, true) : attachesLayout.getChildAt(0);
    }

    private void bindCategoryPlate(@NonNull View categoryPlate, @DrawableRes int iconRes, @ColorInt int iconColor, @StringRes int titleRes, boolean needToBold, boolean needToUpperCaseTitle,
                                   @ColorInt int titleColor, @DrawableRes int switchIconRes, @ColorInt int switchIconColor) {
        ImageView categoryIcon = (ImageView) categoryPlate.findViewById(R.id.category_icon);
        Drawable catDrawable = VectorDrawableCompat.create(getResources(), iconRes, null).mutate();
        ColorTinter.tint(catDrawable, iconColor);
        categoryIcon.setImageDrawable(catDrawable);
        FontTextView nameText = (FontTextView) categoryPlate.findViewById(R.id.category_name);
        nameText.setText(titleRes);
        if (needToBold) {
            nameText.setFont(FontTextView.typefaceOf(Fonts.FONT_ROBOTO_MEDIUM));
        } else {
            nameText.setFont(FontTextView.typefaceOf(Fonts.ROBOTO_REGULAR_TTF));
        }
        nameText.setAllCaps(needToUpperCaseTitle);
        nameText.setTextColor(titleColor);
        ImageView switchIcon = (ImageView) categoryPlate.findViewById(R.id.category_switch);
        if (switchIconRes != -1) {
            switchIcon.setVisibility(View.VISIBLE);
            catDrawable = VectorDrawableCompat.create(getResources(), switchIconRes, null).mutate();
            ColorTinter.tint(catDrawable, switchIconColor);
            switchIcon.setImageDrawable(catDrawable);
            switchIcon.setClickable(true);
            switchIcon.setOnClickListener(new PlateClickListener());
        } else {
            switchIcon.setVisibility(View.GONE);
        }
        categoryPlate.setOnClickListener(new PlateClickListener());
    }

    /**
     * Does nothing until the content is loaded; money attachments are not part of
     * collectAttachments.
     */
    private void shareAllAttachments() {
        if (messageContent != null) {
            postEvent(new ShareAllAttachesEvent(this, collectAttachments(), getHeaderInfo().getMailMessageId(), account));
        }
    }

    private void saveAllAttachments() {
        if (messageContent != null) {
            // Bulk save always targets the attach storage directory; there is no folder choice
            // here.
            String path = AttachStorage.getInstance(getContext()).getStorageDirectory().getAbsolutePath();
            postEvent(new SaveAllAttachesEvent(this, collectAttachments(), getHeaderInfo().getMailMessageId(), account, path));
        }
    }

    private Collection<AttachInformation> collectAttachments() {
        // Joins plain attachments, link attachments and both cloud lists in that order; all four
        // lists must have been set by bindAttachments.
        Collection<AttachInformation> totalAttaches = new ArrayList<>();
        totalAttaches.addAll(attaches);
        totalAttaches.addAll(attachLinks);
        totalAttaches.addAll(attachCloud);
        totalAttaches.addAll(attachCloudStocks);
        return totalAttaches;
    }

    @Analytics
    private void saveToCloud() {
        if (messageContent.getAttachList(Attach.Disposition.ATTACHMENT).isEmpty()) {
            String message = getResources().getQuantityString(R.plurals.save_to_cloud_unsupported_attachments, messageContent.getAttachCount());
            MessageBuilder.from(getActivity()).setText(message).show();
        } else {
            SaveToCloudBaseProgress dialog = (SaveToCloudBaseProgress) getFragmentManager().findFragmentByTag("SAVE_ATTACH_TO_CLOUD");
            if (dialog == null) {
                attachClickHolder.resetClickListener();
                dialog = SaveToCloudDialogs.create(getResources(), messageContent);
                dialog.setTarget(this, RequestCode.SAVE_ATTACHMENTS_TO_CLOUD);
                getFragmentManager().beginTransaction().add(dialog, "SAVE_ATTACH_TO_CLOUD").commitAllowingStateLoss();
            }
        }
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new DetachedContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("SaveToCloud"));
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(context).trackEvent("Message_Attach_Action", params);
        }
    }

    private void saveAttachToCloud(Attach attach) {
        // Single-attachment variant: the snackbar retry is bound to this attachment and the result
        // returns with SAVE_TO_CLOUD.
        SaveToCloudBaseProgress dialog = (SaveToCloudBaseProgress) getFragmentManager().findFragmentByTag("SAVE_ATTACH_TO_CLOUD");
        if (dialog == null) {
            attachClickHolder.setAttachClickListener(attach);
            dialog = SaveToCloudDialogs.create(getResources(), attach);
            dialog.setTarget(this, RequestCode.SAVE_TO_CLOUD);
            getFragmentManager().beginTransaction().add(dialog, "SAVE_ATTACH_TO_CLOUD").commitAllowingStateLoss();
        }
    }

    protected int getContainerLayoutId() {
        return R.layout.mailview_message_container;
    }

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LOG.d(System.currentTimeMillis() + " onCreateView start");
		View view = inflater.inflate(getContainerLayoutId(), container, false);
        // The mail id's hash, widened to long, tags the view with an item id.
        view.setTag(R.id.tag_item_id, (long) headerInfo.getMailMessageId().hashCode());
		attachContainer = (ViewGroup) inflater.inflate(R.layout.mailview_header, null);
		attachesLayout = (LinearLayout) attachContainer.findViewById(R.id.notice_container);

		addContactView = inflater.inflate(R.layout.mailview_toggle_view, null);
		messageContainer = (MailMessageContainer) view.findViewById(R.id.mailbox_mailmessage_content_view);
        messageContainer.setScrollListener(scrollRegistry);
		messageContainer.setNeedDrawBody(true);
        showImagesView = attachContainer.findViewById(R.id.show_images_layout);
        showImagesView.setVisibility(View.GONE);
        showImagesView.setOnClickListener(showImagesClickListener);

        webView = messageContainer.getWebView();
        // The page reaches these objects under the names "MessageRenderJsBridge" and
        // "SubmitHandlerJsBridge"; render status and form submits arrive through them.
        webView.addJavascriptInterface(new MessageRenderJsBridge(this), "MessageRenderJsBridge");
        webView.addJavascriptInterface(new SubmitHandlerJsBridge(this, getAppContext()), "SubmitHandlerJsBridge");
		webView.addActionModeListener(this);
        // An activity that also listens for action mode is registered next to this fragment.
        MailWebView.ActionModeListener actionModeListener = getActivity() instanceof MailWebView.ActionModeListener ? (MailWebView.ActionModeListener) getActivity() : null;
		if (actionModeListener != null) {
            webView.addActionModeListener(actionModeListener);
		}
        webView.setVisibility(View.INVISIBLE);
        setupWebView();
		messageContainer.setHeader(attachContainer);
        updateHeaderPadding(false);
        progressBar = attachContainer.findViewById(R.id.progress_bar);
        retryBlock = attachContainer.findViewById(R.id.retry_block);
        retryButton = attachContainer.findViewById(R.id.retry);
        retryButton.setOnClickListener(retryClickListener);
        accessDeniedBlock = attachContainer.findViewById(R.id.access_denied_block);
        accessDeniedBlock.findViewById(R.id.enter_password).setOnClickListener(enterPasswordClickListener);
        unableToLoadMessageView = attachContainer.findViewById(R.id.unable_to_load_message);
		attachCountLabel = (TextView) attachContainer.findViewById(R.id.mailbox_attach_count_label);
        attachCounterView = attachContainer.findViewById(R.id.mailbox_mailcontent_attachcounter_view);
		subjectView = (TextView) attachContainer.findViewById(R.id.mailbox_mailmessage_content_theme);
        dateView = (TextView) attachContainer.findViewById(R.id.mailbox_mailmessage_content_date);

        checkedImageView = (CheckableImageView) attachContainer.findViewById(R.id.mailbox_mailmessage_content_flagged);
        checkedImageView.setImageDrawable(createFlagDrawable(getResources()));
        checkedImageView.setOnClickListener(new FlagToggleListener());

        checkView = (CheckableImageView) attachContainer.findViewById(R.id.mailbox_mailmessage_content_readed);
        checkView.setImageDrawable(createReadDrawable(getResources()));
        checkView.setOnClickListener(new BottomActionClickListener());

        toggleButton = (ToggleButton) addContactView.findViewById(R.id.toggle_btn);
        toggleButton.setEnabled(false);

        // Called before the header is bound, so the toggle's minimum width is fixed from the
        // start.
        updateToggleWidth();

        bottomContainer = (LinearLayout) attachContainer.findViewById(R.id.from_to_layout);
		inflater.inflate(getFromToLayoutId(), bottomContainer, true);

        bannerContainer = (ViewGroup) attachContainer.findViewById(R.id.read_msg_ad_block);


		bindHeaderInfo(headerInfo, false);
        recyclerView = (RecyclerView) attachContainer.findViewById(R.id.attachments_gallery);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);

        // A loader that already exists (after recreation) is reattached so its result still
        // arrives at this fragment.
        if (isMessageLoaderActive()) {
	        initMessageLoader();
        }

		LOG.d(System.currentTimeMillis() + " onCreateView finish");
        // On a recreated view the state may already be past initialization and is then left as is.
        if (state == State.INITIALIZATION_STARTED) {
            applyState(State.INITIALIZATION_FINISHED);
        }
        footerState = new SectionHolder<>(getActivity(), this);
        scrollRegistry.register(Position.MESSAGE_SHOWED, new ContentScrollListener());
        initAdView();
		return view;
	}

    /**
     * StateListDrawable returns the first entry whose states match, so order matters:
     * checked+enabled, checked only, enabled only, then the wildcard. E.g. checked and disabled
     * skips the first entry and gets the disabled checked icon.
     */
    public static Drawable createReadDrawable(Resources resources) {
        StateListDrawable read = new StateListDrawable();
        Drawable readedEnabled = VectorDrawableCompat.create(resources, R.drawable.ic_unread_checked, null).mutate();
        DrawableCompat.setTint(readedEnabled, resources.getColor(R.color.contrast_primary));

        read.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, readedEnabled);
        Drawable readedDisabled = VectorDrawableCompat.create(resources, R.drawable.ic_unread_checked, null).mutate();
        DrawableCompat.setTint(readedDisabled, resources.getColor(R.color.contrast_primary_disabled));
        read.addState(new int[]{android.R.attr.state_checked}, readedDisabled);

        Drawable unreadedEnabled = VectorDrawableCompat.create(resources, R.drawable.ic_unread_normal, null).mutate();
        DrawableCompat.setTint(unreadedEnabled, resources.getColor(R.color.gray_normal));
        read.addState(new int[]{android.R.attr.state_enabled}, unreadedEnabled);
        Drawable unreadedDisabled = VectorDrawableCompat.create(resources, R.drawable.ic_unread_normal, null).mutate();
        DrawableCompat.setTint(unreadedDisabled, resources.getColor(R.color.gray_disabled));
        read.addState(StateSet.WILD_CARD, unreadedDisabled);
        return read;
    }

    /**
     * Same state order as the read drawable, with flag icons and colours.
     */
    public static Drawable createFlagDrawable(Resources resources) {
        StateListDrawable flag = new StateListDrawable();
        Drawable flaggedEnabled = VectorDrawableCompat.create(resources, R.drawable.ic_flag_checked, null).mutate();
        DrawableCompat.setTint(flaggedEnabled, resources.getColor(R.color.ic_flag_checked));
        flag.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, flaggedEnabled);
        Drawable flaggedDisabled = VectorDrawableCompat.create(resources, R.drawable.ic_flag_checked, null).mutate();
        DrawableCompat.setTint(flaggedDisabled, resources.getColor(R.color.ic_flag_checked_disabled));
        flag.addState(new int[]{android.R.attr.state_checked}, flaggedDisabled);
        Drawable unflaggedEnabled = VectorDrawableCompat.create(resources, R.drawable.ic_flag_normal, null).mutate();
        DrawableCompat.setTint(unflaggedEnabled, resources.getColor(R.color.gray_normal));
        flag.addState(new int[]{android.R.attr.state_enabled}, unflaggedEnabled);
        Drawable unflaggedDisabled = VectorDrawableCompat.create(resources, R.drawable.ic_flag_normal, null).mutate();
        DrawableCompat.setTint(unflaggedDisabled, resources.getColor(R.color.gray_disabled));
        flag.addState(StateSet.WILD_CARD, unflaggedDisabled);
        return flag;
    }

	@Override
	protected void onLoadFailed() {
		super.onLoadFailed();
		pendingState = null;
		applyState(State.INITIALIZATION_ERROR);
	}

    /**
     * The top padding comes from the action bar controller for the given toolbar visibility; the
     * WebView is asked to lay out again.
     */
    public void updateHeaderPadding(boolean isToolbarVisible) {
        if (attachContainer != null && actionBarController != null) {
            int paddingTop =  actionBarController.getTopPadding(isToolbarVisible);
            attachContainer.setPadding(attachContainer.getPaddingLeft(), paddingTop,
                    attachContainer.getPaddingRight(), attachContainer.getPaddingBottom());
            webView.requestLayout();
        }
    }

    ToolbarAnimator.VisibilityListener getAdsListener() {
        // Created once and reused so that the register in onAttach and the unregister in onDetach
        // get the same object.
        if (adsListener == null) {
            adsListener = new ToolbarScrollState();
        }
        return adsListener;
    }

    protected int getFromToLayoutId() {
        return R.layout.mailview_header_from_to;
    }

    // The toggle keeps the width of its longer label so that it does not jump when switched
    private void updateToggleWidth() {
        // Width = left and right padding plus the wider of the two upper-cased labels, e.g. 16 +
        // 16 + 60 = 92 px for a 60 px label.
        int width = (int) (toggleButton.getPaddingLeft() + toggleButton.getPaddingRight() +
                Math.max(toggleButton.getPaint().measureText(getString(R.string.mailbox_hide).toUpperCase()),
                        toggleButton.getPaint().measureText(getString(R.string.mailbox_show).toUpperCase())));

        addContactView.setMinimumWidth(width);
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    public void configureWebView(WebView view) {
        view.setVerticalScrollBarEnabled(true);
        view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        view.setLongClickable(true);
        view.setInitialScale(1);

        WebSettings settings = view.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        // The state runs first, so it can post the first load before the base class finishes.
        state.onViewCreated(this);
		super.onViewCreated(view, savedInstanceState);
	}

	public void finishActionMode() {
		if (webView != null) {
			webView.finishActionMode();
		}
	}

	protected void clearNotificationIfRead() {
		// The notification is cleared only when the action bar reports that this mail is the open
		// one.
		String mailId = headerInfo == null ? null : headerInfo.getMailMessageId();
		if (mailId != null && actionBarController != null && actionBarController.isMessageOpened(mailId)) {
            clearNotification2();
		}
	}

	public void clearNotification2() {
		// Clears the notification for this one message id of the header's account.
		String mailId = headerInfo == null ? null : headerInfo.getMailMessageId();
		if (mailId != null) {
			ClearNotificationParams params = new ClearNotificationParams.Builder(headerInfo.getAccountName())
					.setMessageIds(new String[]{ headerInfo.getMailMessageId() })
					.build();
			NotificationHandler.from(getActivity()).clearNotification(params);
		}
	}

	private void readArguments() {
		// The header is replaced only by a non-null argument, and the primary flag can only set
		// isMessageRendered to true, never back to false.
		Bundle arguments = getArguments();

		if (arguments == null) {
			LOG.e("Mail view fragment invoked with null arguments");
		} else {
			HeaderInfo headerInfo = arguments.getParcelable(EXTRA_MAIL_HEADER);
			LOG.d("Header argument is '" + headerInfo);
			if (headerInfo != null) {
				this.headerInfo = headerInfo;
            }

            if (!isMessageRendered) {
                isMessageRendered = getArguments().getBoolean(EXTRA_IS_PRIMARY_FRAGMENT);
            }
		}
	}

	public void startViewTimer() {
		actionHelper.start();
	}

	public void reportViewTime() {
		// Nothing is sent when the timer was never started.
		if (actionHelper.isStarted()) {
			sendLeaveAnalytics(actionHelper.getViewTime());
		}
	}

	@Analytics
	private void sendLeaveAnalytics(long viewTime) {
		ContextWrapper context = isAdded() ? getActivity() : new DetachedContext();

		Map<String, String> paramsStats = new LinkedHashMap<>();
        Map<String, String> paramsCrm = new LinkedHashMap<>();

        paramsCrm.put("Action", String.valueOf("leave"));
        paramsStats.put("Action", String.valueOf("leave"));
        paramsCrm.put("message_id", String.valueOf(getMailMessageId()));
        paramsCrm.put("account", String.valueOf(getAccount()));
        paramsCrm.put("view_time", String.valueOf(viewTime));

		if (!(context instanceof DetachedContext)) {
			AnalyticsTracker tracker = AnalyticsTracker.getInstance(context);
            tracker.trackEvent("Message_Action", paramsStats);
            tracker.trackEvent("Message_Action", paramsCrm);
		}
	}

	@Override
    @SuppressLint("NewApi")
	public void onPause() {
		// Lets the state pause the WebView, then syncs the ad tracker and pauses the ad view,
		// which only exists after createView.
		super.onPause();
        state.onPause(this);
        getActivity().overridePendingTransition(0, R.anim.fade_out);
        if (adContainer != null) {
            syncAds();
            adContainer.getAdView().pause();
        }
	}

    private void syncAds() {
        // Requests a sync of the MESSAGE ad tracker.
        MailApplication application = (MailApplication) getAppContext();
        application.getDataManager().getAdsManager().tracker(Advertising.Location.MESSAGE).requestSync();
    }

    @Override
    @SuppressLint("NewApi")
	public void onResume() {
        // The state resumes first; a pending state is applied only after super.onResume so
        // isResumed-dependent code sees the resumed fragment.
        state.onResume(this);
		super.onResume();

        if (pendingState != null) {
            applyState(pendingState);
            pendingState = null;
        }

	    imageLoaderController.resume();

        if (adContainer != null) {
            adContainer.getAdView().resume();
        }
        adsSession.start();
	}

    protected void requestFolderPassword() {
        // When the folder check fails, FolderPasswordCheck requests ACCESS_DENIED.
        postEvent(new FolderPasswordCheck(this, headerInfo.getFolderId()));
    }

    public void initToolbar() {
        // Called from State.onResume; without an activity or view it returns at once. It registers
        // the toolbar scroll listener and lets a tap on the container show the toolbar.
        if (getActivity() == null || messageContainer == null) return;
        dialogHost = ((ToolbarHost) getActivity()).getToolbarAnimator();
        ToolbarAnimator.Controller controller = getActivityController(getActivity());
        scrollRegistry.register(Position.TOOLBAR, new ToolbarScrollListener(getActivity(), controller));
        messageContainer.setClickListener(new MailMessageContainer.ClickListener() {
            @Override
            public void onClicked() {
                dialogHost.show(true, true);
            }
        });
        messageContainer.setToolbarAnimator(dialogHost);
    }

    public void dismissDialog() {
        // Dismisses at most once; the field is cleared so a second call does nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
	public void onDestroy() {
		super.onDestroy();

        LOG.d("onDestroy");
        // Releases the image presenter and the DFP binder when one exists.
        imageLoaderController.release();
		if (bannersAdapter != null) {
			bannersAdapter.release();
		}
	}

	@Override
	public void onDestroyView() {
        LOG.d("onDestroyView");
        dismissDialog();
        dataManager.unregisterObserver(moneyAttachObserver);
		if (webView != null) {
			if (webView.getParent() instanceof ViewGroup) {
				((ViewGroup) webView.getParent()).removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
        settingsHelper = null;
        hiddenBlock = null;
		super.onDestroyView();
	}

    @Override
    public void onStop() {
        super.onStop();
    }

    private void onMessageLoaded() {
        // Returns without effect when no content is loaded or the view is gone. The header is
        // rebuilt from the content merged with the current header, so the To rows are refreshed
        // too.
        if (messageContent == null || subjectView == null) return;
        LOG.d("loaded messageContent = " + messageContent.getId());

        bindHeaderInfo(createHeaderInfo(messageContent), true);

        bindAttachments();

        appendScriptIfNeeded();
        getActivity().invalidateOptionsMenu();
        notifyBodyLoaded();
    }

	public void notifyBodyLoaded() {
		// Only the fragment the host currently shows reports the body as loaded.
		if (isActiveFragment() && messageContent != null) {
			dataManager.onEmailBodyLoaded(messageContent);
		}
	}

    /**
     * Registered at MESSAGE_SHOWED; the scroll top is the container's scroll Y plus the listener's
     * third argument, and the max is the container's maximum scroll Y.
     */
    private class ContentScrollListener implements ScrollRegistry.OnScrollListener {
        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer messageContainer, int left, int oldLeft) {
            if (analyticsListener != null) {
                int currentScrollTop = MailViewFragment.this.messageContainer.getScrollContainerY() + oldLeft;
                int maxScroll = messageContainer.getMaxScrollContainerY();
                sendScrollEvents(currentScrollTop, maxScroll);
            }
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    @Analytics
    public void sendAdsViewAnalytics() {
        applyUnsubscribe();
        refreshBanners();
        ContextWrapper context = isAdded() ? getActivity() : new DetachedContext();
        Map<String, String> params = new LinkedHashMap<>();
        BannerState bannerState = new BannerState(isTopBannerVisible());
        params.put("type", String.valueOf(bannerState.getBannerType("banner")));
        boolean disabled = bannerState.isDisabled();
        if (context instanceof DetachedContext || disabled) {
            return;
        }
        AnalyticsTracker.getInstance(context).trackEvent("ads_readmsg_View", params);
    }

    public void appendScriptIfNeeded() {
        // Both conditions are needed: onContentHeightChanged and the LOADED_CONTENT_OK path each
        // call this, and the second caller posts the event.
        if (isMessageRendered && messageContent != null) {
            postEvent(new AppendScriptToMessageEvent(this, messageContent.getFormattedBodyHtml()));
        }
    }

    /**
     * Bottom banner scroll listener: the computed rect is handed to the footer so the banner's
     * position within it is known.
     */
    private class ReadEmailBannerAdapter extends ru.pelraro.fragments.mailbox.BannerScrollListener {

        ReadEmailBannerAdapter(Context context, Advertising.Location location, BannerLoader bannerLoader) {
            super(context, location, bannerLoader);
        }

        @Override
        void applyScroll(BannersAdapter.BannerHolder itemHolder, RectF rect) {
            footerState.setBannerRect(itemHolder.itemView, rect);
        }

    }

    private class DefaultClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Default snackbar retry: save all attachments to the cloud again.
            saveToCloud();
        }
    }

    private final class BottomActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Clicks after detach are ignored.
            if (getActivity() == null) {
                return;
            }
            updateReadState();
        }

    }

    private final class FlagToggleListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (getActivity() == null) {
                return;
            }
            updateFlagState();
        }
    }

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
    public void onMessageHeightComputed(int newContentHeight) {
        if (messageContainer != null) {
            messageContainer.setContentHeight(newContentHeight);
        }
        actionHelper.notifyLayoutUpdated();
    }

    @Analytics
    @Override
    public void onMessageLoaded(int contentHeight) {
        // The render is done: scroll limit and listeners are refreshed and the open and render
        // traces stop. The event reports whether any attachment has an HTML thumbnail.
        if (messageContainer != null) {
            updateScrollLimit(messageContainer.getContentHeight());
            scrollRegistry.invalidate(messageContainer);
            PerformanceMonitor performanceMonitor = PerformanceMonitor.getInstance(getAppContext());
            performanceMonitor.getNewMessageTrace().stop();
            performanceMonitor.getOpenMailByPushTrace().stop();
            performanceMonitor.getRenderHtmlTrace().stop();
        }
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new DetachedContext();
        }
        Map<String, String> analyticsMap = new LinkedHashMap<>();
        analyticsMap.put("html_thumbnail_shown", String.valueOf(hasHtmlThumbnail()));
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(context).trackEvent("MessageView_Event", analyticsMap);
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
     * A form of the body was sent: counted as the message's "Submit" action.
     */
    @Analytics
    private void submit() {
        ContextWrapper context = isAdded() ? getActivity() : new DetachedContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "Submit");
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(context).trackEvent("Message_Action", params);
        }
    }

    private void updateScrollLimit(int contentHeight) {
        // Max scroll = attachment block + header + content + footer − visible container height,
        // floored at 0; e.g. 100 + 300 + 2000 + 200 − 1000 = 1600. Content height 0 or no listener
        // skips the events.
        if (analyticsListener != null && contentHeight > 0) {
            // the attachments block may not have been laid out yet, so measure it to know its height
            if (adapter != null && adapter.getItemCount() > 0 && attachCounterView.getMeasuredHeight() == 0) {
                View parent = (View) attachCounterView.getParent();
                attachCounterView.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(1073741823, View.MeasureSpec.AT_MOST));
            }
            int maxScroll = Math.max(0, attachCounterView.getMeasuredHeight() + (attachContainer.getHeight() + contentHeight)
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
     * Reached when position is at or past the target, e.g. 1600 of 1600 counts.
     */
    private boolean isPositionReached(int position, int target) {
        return position >= target;
    }

    private int getSmartReplyMiddle() {
        // Middle of the smart reply section, e.g. top 50 and height 100 give 100.
        return footerState.getSectionTop(FooterSections.SMART_REPLY) + footerState.getSectionHeight(FooterSections.SMART_REPLY) / 2;
    }

    private void sendScrollEvents(int scrollY, int maxScroll) {
        ScrollAnalyticEvent.MESSAGE_VIEW_SCROLL.sendEventIfNeeded(scrollY, maxScroll, this);
        ScrollAnalyticEvent.MESSAGE_VIEW_SMART_REPLY_SHOWN.sendEventIfNeeded(scrollY, maxScroll, this);
    }

    private HeaderInfo createHeaderInfo(MailMessageContent content) {
        return HeaderInfoBuilder.createFromContent(content, headerInfo);
    }

    void setFlaggedState(boolean state) {
        // Both header toggles are re-enabled whenever their state is set.
        checkedImageView.setChecked(state);
        checkedImageView.setEnabled(true);
    }

    private void bindHeaderInfo(HeaderInfo headerInfo, boolean refreshTo) {
        // Binds subject, toggles, date (long press copies it) and From row; the hidden To/Cc rows
        // are rebound only once they have been inflated.
        setSubjectText(headerInfo.getSubject());
        setActionButtonsEnabled(headerInfo.isComparableWithMailMessage());
        setFlaggedState(headerInfo.isFlagged());
        setCheckedState(headerInfo.isNew());
        String dateText = DateFormatter.getInstance().format(headerInfo.getTime(), getActivity().getApplicationContext());
        dateView.setText(dateText);
        dateView.setOnLongClickListener(new CopyToClipboardLongClickListener(R.string.clipboard_label_date, dateText));
        bindAddressFields(headerInfo, refreshTo);
        setupRecipientToggle();
        if (hiddenBlock != null) {
            bindHiddenAddressBlock();
        }
    }

    private void setupWebView() {
        // Mixed content exists only from Lollipop and follows the configuration; the user agent
        // comes from the new-mail API config, and the WebView gets a context menu.
        configureWebView(webView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(getConfiguration().isWebViewMixedSourcesEnabled() ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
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
        // Images are requested only for content that has images or inline attachments.
        if (messageContent != null && (messageContent.hasImages() || messageContent.hasInlineAttaches())) {
            imageLoaderController.loadImages();
        }
    }

    private void setSubjectText(String subject) {
        // Empty or null subjects show the placeholder text, which is also what a long press
        // copies.
        if (TextUtils.isEmpty(subject)) {
            subject = getString(R.string.mailbox_mailmessage_empty_subject);
        }
        subjectView.setText(subject);
        subjectView.setOnLongClickListener(new CopyToClipboardLongClickListener(R.string.clipboard_label_subject, subject));
    }

    protected void bindAddressFields(HeaderInfo headerInfo, boolean refreshTo) {
        // Protected hooks: this class binds only the From row, with the add-contact toggle view as
        // its first header item.
        findFromAddressBlock();
        bindAddressRowWithViews(firstLetterView, headerInfo.getFrom(), R.string.mailbox_from, addContactView, null);
    }

    protected void findFromAddressBlock() {
        firstLetterView = (LetterView) attachContainer.findViewById(R.id.from_addr_block);
    }

    protected void findToAddressBlock() {
        secondLetterView = (LetterView) attachContainer.findViewById(R.id.to_addr_block);
    }

    protected void findCcAddressBlock() {
        ccAddressBlock = (LetterView) attachContainer.findViewById(R.id.cc_addr_block);
    }

    protected void findCcDividerView() {
        ccDividerTop = attachContainer.findViewById(R.id.cc_addr_block_top_divider);
    }

    protected void findToDividerView() {
        toDividerTop = attachContainer.findViewById(R.id.to_addr_block_top_divider);
    }

    protected void bindAddressRow(LetterView addressBlock, String tokens, int id) {
        bindAddressRowWithViews(addressBlock, tokens, id, null, null);
    }

    protected void bindAddressRowWithViews(LetterView addressBlock, String tokens, int id, View firstItemView, View secondItemView) {
        // Rebuilds the row: label, header item, then one bubble per parsed token that has an
        // email. With no tokens, the row shows secondItemView alone or is hidden when none is
        // given.
        addressBlock.clear();
        View toLabel = LayoutInflater.from(getActivity()).inflate(R.layout.mailview_header_to_label, null);
        ((TextView) toLabel.findViewById(R.id.label)).setText(id);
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
                    addressBlock.addView(createBubbleView(item), createAddressRowParams());
                }
            }
        }
    }

    private static LinearLayout.LayoutParams createAddressRowParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private void setupRecipientToggle() {
        // The To/Cc block is inflated and bound only on the first toggle change. If the animator
        // refuses the change, the toggle is set back, which fires this listener again with the
        // opposite value; that animation finds the block already in that state and returns false.
        if (addContactView != null) {
            toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (hiddenBlock == null) {
                        LayoutInflater.from(getContext()).inflate(getHiddenBlockLayoutId(), bottomContainer, true);
                        hiddenBlock = bottomContainer.findViewById(R.id.hidden_block);
                        bindHiddenAddressBlock();
                        settingsHelper = new HiddenBlockAnimator(hiddenBlock);
                    }

                    if (animateHiddenBlock(isChecked)) {
                        ViewGroup.LayoutParams lp = buttonView.getLayoutParams();
                        int indent = toggleButton.getPaddingLeft() + toggleButton.getPaddingRight();
                        final String toggleText = isChecked ? toggleButton.getTextOn().toString() : toggleButton.getTextOff().toString();
                        // The toggle is resized to the width of its new label plus padding.
                        lp.width = (int) (toggleButton.getPaint().measureText(toggleText.toUpperCase()) + indent);
                        buttonView.setLayoutParams(lp);
                    } else {
                        buttonView.setChecked(!isChecked);
                    }
                }
            });
        }
    }

    protected int getHiddenBlockLayoutId() {
        return R.layout.hidden_block_from_to;
    }

    protected void bindHiddenAddressBlock() {
        // Binds the To and Cc rows from the loaded content and shows each divider only when its
        // field is not empty.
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

    private void setDetailsExpanded(boolean expanded) {
        toggleButton.setChecked(expanded);
    }

    protected boolean animateHiddenBlock(boolean expand) {
        // Returns false when the block is already in the asked state, e.g. expanding a visible
        // block, so the caller reverts the toggle.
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
        // The warning goes at index 0, above everything else in the header.
        ViewGroup warning = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.notice_header, attachContainer, false);
        TextView warningText = (TextView) warning.findViewById(R.id.warning_message);
        warningText.setMovementMethod(LinkMovementMethod.getInstance());
        warningText.setText(buildUnverifiedSenderText(), TextView.BufferType.SPANNABLE);

        attachContainer.addView(warning, 0);
    }

    private CharSequence buildUnverifiedSenderText() {
        // The "read more" link is appended only when a DKIM URL is configured.
        CharSequence warningText = getString(R.string.unverified_sender_warning);
        if (!TextUtils.isEmpty(getConfiguration().getDkimMoreUrl())) {
            String moreText = getString(R.string.read_more);
            Spannable moreTextWithSpan = new SpannableString(moreText);
            moreTextWithSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.dkim_hyperlink)),
                    0, moreText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            moreTextWithSpan.setSpan(dkimLinkSpan, 0, moreText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            warningText = TextUtils.concat(warningText, "  ", moreTextWithSpan);
        }
        return warningText;
    }

    private void bindAttachments() {
        // Copies attachment data from the content and builds one adapter over plain, link and
        // cloud items followed by money view models. Link attachments are loaded when the first
        // link has no file id, and money attachments are refreshed once.
        attachCount = messageContent.getAttachCount();
        attaches = messageContent.getAttachList(Attach.Disposition.ATTACHMENT);
        attachLinks = messageContent.getAttachLinksList();
        attachCloud = messageContent.getAttachmentsCloud();
        attachCloudStocks = messageContent.getAttachmentsCloudStock();
        attachMoney = messageContent.getAttachMoney();
        account = messageContent.getFrom();
        logAttachmentState();
        if (hasAnyAttaches()) {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setItemAnimator(new AttachmentsItemAnimator());
            // The old decoration is removed first so repeated binds do not stack spacing.
            if (attachmentsDecoration != null) {
                recyclerView.removeItemDecoration(attachmentsDecoration);
            }
            attachmentsDecoration = new AttachmentsItemDecoration(getActivity());
            recyclerView.addItemDecoration(attachmentsDecoration);
            List<Object> items = new ArrayList<>();
            items.addAll(attaches);
            if (!attachLinks.isEmpty()) {
                items.addAll(attachLinks);
                if (!hasAttachLinkFileId()) {
                    loadAttachLinks();
                }
            }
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
            // The label counts the listed items plus money attachments, e.g. 2 files, 1 link and 1
            // money item give 4.
            attachCountLabel.setText(AttachmentHelper.getAttachmentsLabelText(getContext(), items.size() + attachMoney.size(), items));
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private boolean shouldRefreshMoneyAttaches() {
        return !attachMoney.isEmpty() && !hasPendingLoad;
    }

    private void refreshMoneyAttaches() {
        hasPendingLoad = true;
        dataManager.refreshMoneyAttaches(messageContent.getId(), messageContent.getFrom());
    }

    private boolean hasAnyAttaches() {
        // A message counts as having attachments with a positive count or any money attachment.
        return attachCount > 0 || !attachMoney.isEmpty();
    }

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
        attachmentLog.append("mFrom = ").append(account).append(";");
        LOG.d(attachmentLog.toString());
    }

    private boolean hasAttachLinkFileId() {
        // Only the first link is checked: the loop returns on its first pass, and an empty list
        // gives false.
        for (AttachLink link : attachLinks) {
            return link.getFileId() != null;
        }
        return false;
    }

    private void loadAttachLinks() {
        // Loaded only when the content has a link group id.
        if (messageContent.getAttachLinkGroupId() != null) {
            postEvent(new LoadAttachLinksEvent(this));
        }
    }

    @Override
    public void onMessageLoadStarted() {
        applyState(State.LOADING_CONTENT);
    }

    @Override
    public void onMessageLoaded(MailMessageContent content, @Nullable BannersContent topBannerContent, @Nullable BannersContent bottomBannerContent) {
        messageContent = content;
        topBanners = topBannerContent;
        bottomBanners = bottomBannerContent;
        applyState(State.LOADED_CONTENT_OK);
    }

    @Override
    public void onMessageLoadFailed(boolean retryPossible) {
        this.retryPossible = retryPossible;
        applyState(MailViewFragment.State.LOAD_ERROR);
    }

    @Override
    public void onFolderAccessDenied() {
        applyState(MailViewFragment.State.ACCESS_DENIED);
    }

    @Override
    public void onHeaderInfoUpdated(HeaderInfo headerInfo) {
        this.headerInfo = headerInfo;
        applyUnsubscribe();
        if (checkView != null && checkedImageView != null) {
            setActionButtonsEnabled(this.headerInfo.isComparableWithMailMessage());
            setCheckedState(this.headerInfo.isNew());
            setFlaggedState(this.headerInfo.isFlagged());
        }
        updateCategoryPlate();
        getActivity().invalidateOptionsMenu();
    }

    @Override
    @Analytics
    public void onEditModeStarted() {
        if (showImagesView != null) {
            showImagesView.setVisibility(View.VISIBLE);
        }
        if (webView !=
                null) {
            webView.getSettings().setLoadsImagesAutomatically(false);
            webView.getSettings().
                    setBlockNetworkImage(true);
        }
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context =
                    new DetachedContext();
        }
        Map<String, String> parameters = new LinkedHashMap<>();
        FlaggedTextHolder holder = new FlaggedTextHolder(getLoadingState());
        parameters.put("preference_state", String.valueOf(holder.consumeText("")));
        boolean flag = holder.isFlagged();
        if (!(context instanceof DetachedContext) && !flag) {
            AnalyticsTracker.getInstance(context).trackEvent("Show_Images_Btn_Visible_Event", parameters);
        }
    }

    @Override
    public void onSelectionChanged() {
        if (showImagesView != null) {
            showImagesView.setVisibility(View.GONE);
        }
        if (webView !=
                null) {
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().
                    setBlockNetworkImage(false);
        }
    }

    @Override
    public void onEditModeFinished() {
        if (state == State.LOADED_CONTENT_OK || state == State.RENDERED) {
            loadHtmlContent(MessageRenderJsBridge.appendScripts(getAppContext(), messageContent.getFormattedBodyHtml()));
        }
    }

    public boolean canUnsubscribe() {
        // All four must hold: not in thread mode, unsubscribe supported, the message tagged as
        // newsletter, and a folder that allows it.
        final boolean isHeaderReady = !isThreadMode();
        boolean featureSupported = dataManager.getMailboxContext().isFeatureSupported(MailFeature.UNSUBSCRIBE_MAIL,
                getContext());
        boolean msgContentGood =
                getMessageContent() != null && getMessageContent().getCategoriesMeta().contains(MailItemTransactionCategory.NEWS_LETTER);
        boolean isUnsubscribeFromFolder = isFolderAllowed();
        LOG.d("canUnsubscribe : isHeaderReady = " + isHeaderReady + " featureSupported = " + featureSupported + " msgContentGood = " + msgContentGood + "getMailMessageContent() != null == " + getMessageContent() +
                " isUnsubscribeFromFolder = " + isUnsubscribeFromFolder);
        return isHeaderReady && featureSupported && msgContentGood && isUnsubscribeFromFolder;
    }

    private boolean shouldShowDkimWarning() {
        // FAIL_ONLY warns only for FAIL; NOT_PASS warns for any known result except PASS. A
        // missing DKIM result never warns.
        if (messageContent ==
                null) {
            return false;
        }
        Configuration.DKIMWarning dkimWarning = getConfiguration().getDkimWarning();
        boolean failCondition = dkimWarning == Configuration.DKIMWarning.FAIL_ONLY && messageContent.getDkim() == MailMessageContent.Dkim.FAIL;
        boolean notPassCondition = dkimWarning == Configuration.DKIMWarning.NOT_PASS && messageContent.getDkim() != null && messageContent.getDkim() != MailMessageContent.Dkim.PASS;
        return failCondition || notPassCondition;
    }

    public boolean canAddContact() {
        // Needs the feature (wave mode or config), a sender not yet in contacts, a parsed contact
        // card and an app that can insert contacts.
        return isAddContactEnabled() && addContactPending && getMetaContact() != null && hasContactApp();
    }

    private boolean isAddContactEnabled() {
        return BaseSettingsActivity.isInWaveMode(getActivity()) || getConfiguration().isAddContactFooterEnabled();
    }

    private Configuration getConfiguration() {
        return Locator.from(getContext()).locate(ConfigurationHolder.class).getConfiguration();
    }

    /**
     * Asks the package manager for an activity that handles an insert-or-edit contact intent; null
     * means none.
     */
    private boolean hasContactApp() {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        return SafePackageManager.from(getActivity()).resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).withDefault(null).get() != null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // addContact checks the permission again, so a denied request does nothing.
        addContact();
    }

    @Analytics
    public void onAddContactClicked() {
        if (Permission.READ_CONTACTS.isGranted(getActivity())) {
            addContact();
        } else {
            newMailHelper.request(Permission.READ_CONTACTS);
        }
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context =
                    new DetachedContext();
        }
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("Action", String.valueOf("AddClick"));
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(context).trackEvent("AddContact_Dialogue_Action", parameters);
        }
    }

    @Analytics
    private void onAddContactSuccess() {
        addContactPending = false;
        applyUnsubscribe();
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context =
                    new DetachedContext();
        }
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("Action", String.valueOf("AddSuccess"));
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(context).trackEvent("AddContact_Dialogue_Action", parameters);
        }
    }

    private void addContact() {
        // Pre-fills email, and name and phone when present; "finishActivityOnSaveCompleted" asks
        // the contacts app to return after saving.
        MetaContact metaContact = getMetaContact();
        if (metaContact != null && Permission.READ_CONTACTS.isGranted(getActivity())) {
            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, metaContact.getEmail());
            if (!TextUtils.isEmpty(metaContact.getName())) {
                intent.putExtra(ContactsContract.Intents.Insert.NAME, metaContact.getName());
            }
            if (!TextUtils.isEmpty(metaContact.getPhone())) {
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, metaContact.getPhone());
            }
            intent.putExtra("finishActivityOnSaveCompleted", true);
            startActivityForCode(intent, RequestCode.ADD_CONTACT);
        }
    }

    @Nullable
    private MetaContact getMetaContact() {
        MailMessageContent message = getMessageContent();
        if (metaContact == null && message != null) {
            String contactMeta = message.getContactMeta();
            if (!TextUtils.isEmpty(contactMeta)) {
                metaContact = MetaContact.parse(contactMeta);
            }

        }
        return metaContact;
    }

    @Analytics
    private void onAdsClick(BannersAdapter.NativeAdHolder holder) {
        trackAdsOpen(holder, Advertising.Location.MSG_BODY);

        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context =
                    new DetachedContext();
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(context).trackEvent("ads_readmsg_Action", params);
        }
    }

    /**
     * Records an open for the banner's current provider and requests a sync.
     */
    private void trackAdsOpen(BannersAdapter.NativeAdHolder holder, Advertising.Location location) {
        dataManager.getAdsManager().tracker(location).
                trackAdsProviders(holder.getBanner().getCurrentProvider())
                .open().requestSync();
    }

    @Override
    public boolean isActive() {
        return isActiveFragment();
    }

    private void setLinkAttaches(Collection<AttachLink> attaches) {
        attachLinks = attaches;
    }

    private void setMoneyAttaches(Collection<AttachMoney> money) {
        attachMoney = money;
    }

    private void updateAttachesList() {
        // Rebuilds the adapter list in the same order as bindAttachments; the adapter must already
        // exist.
        List attachesToShow = new ArrayList<>();
        attachesToShow.addAll(attaches);
        attachesToShow.addAll(attachLinks);
        attachesToShow.addAll(attachCloud);
        attachesToShow.addAll(attachCloudStocks);
        attachesToShow.addAll(MoneyToViewModelConverter.convert(attachMoney));
        adapter.setItems(attachesToShow);
    }

    /**
     * Hides the error and access blocks and the attachment counter.
     */
    private void showLoadingState() {
        // The progress bar shows while loading; showWebView hides it again.
        attachCounterView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        retryBlock.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        accessDeniedBlock.setVisibility(View.GONE);
        unableToLoadMessageView.setVisibility(View.GONE);
    }

    void showWebView() {
        // Hides the progress bar and shows the attachment counter only when there are attachments.
        if (webView != null) {
            progressBar.setVisibility(View.GONE);
            if (hasAnyAttaches()) {
                attachCounterView.setVisibility(View.VISIBLE);
            } else {
                attachCounterView.setVisibility(View.GONE);
            }
            webView.setVisibility(View.VISIBLE);
        }
    }

    protected void loadMessage(boolean forceAutoload) {
        // Pass true to let the folder password dialog appear on access denial; false turns denial
        // into the ACCESS_DENIED state.
        postEvent(new GetMessageEvent(this, headerInfo, forceAutoload));
    }

    @Override
    public void onAttachClick(int pos) {
        if (isAdded()) {
            AttachInformation attach = (AttachInformation) adapter.getItem(pos);
            if (hasEnoughStorage(headerInfo.getAccountName(), attach, getActivity())) {
                openAttachGallery(attach, pos);
            } else {
                showSdCardNotReady();
            }
        }
    }

    @Override
    public void onAttachLongClick(int position) {
        if (isAdded()) {
            AttachInformation attach = (AttachInformation) adapter.getItem(position);
            postEvent(new ShowAttachDialogEvent(this, attach));
        }
    }

    private void openAttachGallery(AttachInformation attach, int startPos) {
        // The gallery receives the visible range, start position and mail identity; no animation
        // is played so the preview can animate from the thumbnail.
        int firstVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int lastVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        Intent intent = new Intent(getActivity(), AttachmentGalleryActivity.class);
        intent.putExtra("visible_attachments", createAttachHolder(startPos, attach));
        intent.putExtra("current_visible_attach_position", startPos);
        intent.putExtra("mail_id", headerInfo.getMailMessageId());
        intent.putExtra("mail_account", headerInfo.getAccountName());
        intent.putExtra("folder_id", headerInfo.getFolderId());
        intent.putExtra("from", account);
        intent.putExtra("start_position", startPos);
        intent.putExtra("attachments_count", messageContent.getAttachCount());
        intent.putExtra("first_visible_position", firstVisible);
        intent.putExtra("last_visible_position", lastVisible);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().overridePendingTransition(0, 0);
        startActivityForCode(intent, RequestCode.ATTACHMENTS_ACTIVITY);
    }

    private AttachPagerAdapter.AttachHolder createAttachHolder(int startPosition, AttachInformation attach) {
        AttachmentGalleryActivity.PreviewInfo previewInfo = findPreviewInfo(attach, startPosition);
        return new AttachPagerAdapter.AttachHolder(attach, previewInfo, true);
    }

    private AttachmentGalleryActivity.PreviewInfo findPreviewInfo(AttachInformation attach, int currentPos) {
        // No preview when the item at that position is not laid out or cannot show a preview.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForPosition(currentPos);
        View item = holder == null ? null : holder.itemView;
        AttachmentGalleryActivity.PreviewInfo previewInfo = null;
        if (item != null && AttachPreviewHelper.canShowPreview(item, attach)) {
            previewInfo = getPreviewInfo(item);
        }
        return previewInfo;
    }

    private AttachmentGalleryActivity.PreviewInfo getPreviewInfo(View item) {
        // Window position and size of the thumbnail, plus its visible part in local coordinates,
        // e.g. a half-clipped thumbnail gives a right bound at half its width.
        AttachmentGalleryActivity.PreviewInfo previewInfo = new AttachmentGalleryActivity.PreviewInfo();
        ImageView attachThumbnail = (ImageView) item.findViewById(com.my.mail.R.id.attachment_thumbnail);
        int[] startCoords = new int[2];
        attachThumbnail.getLocationInWindow(startCoords);
        previewInfo.startX = startCoords[0];
        previewInfo.startY = startCoords[1];
        previewInfo.width = attachThumbnail.getWidth();
        previewInfo.height = attachThumbnail.getHeight();

        Rect clipBounds = new Rect();
        attachThumbnail.getLocalVisibleRect(clipBounds);
        previewInfo.left = clipBounds.left;
        previewInfo.top = clipBounds.top;
        previewInfo.right = clipBounds.right;
        previewInfo.bottom = clipBounds.bottom;
        return previewInfo;
    }

    private void showSdCardNotReady() {
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setMessage(getString(com.my.mail.R.string.mailbox_mailcontent_attach_sd_card_is_not_ready));
        builder.setTitle(com.my.mail.R.string.app_name);
        builder.setPositiveButton(com.my.mail.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {

            }
        });
        builder.create().show();
    }

    // The attachments directory must exist (or be creatable) and have more free space than the file needs
    private static boolean hasEnoughStorage(String account, AttachInformation attach, Context context) {
        File attachesDirectory = AttachStorage.getInstance(context).getAttachesDirectory(account);
        if (attachesDirectory != null && (attachesDirectory.exists() || attachesDirectory.mkdirs())) {
            long freeSpace = FileUtils.getFreeSpace(attachesDirectory);
            // Strictly less: a 10 MB file with exactly 10 MB free is refused.
            if (attach.getFileSizeInBytes() < freeSpace) {
                return true;
            }
        }
        return false;
    }

    public void markAsReadIfNew() {
        // Only new mail is marked read, and the toggle updates before the edit completes.
        if (headerInfo.isNew()) {
            setCheckedState(false);
            postEvent(new MarkMessageEvent(this, MarkOperation.UNREAD_UNSET, createEditorFactory()));
        }
    }

    private void refreshBanners() {
        if (bannersAdapter != null) {
            bannersAdapter.getVisibilityChecker().checkVisibility();
        }
    }

    public void updateFlagState() {
        // Chooses the action from the header's current flag; the header is not changed here.
        if (headerInfo.isFlagged()) {
            unflagMessage();
        } else {
            flagMessage();
        }
    }

    public void updateReadState() {
        // Same rule for read state: new mail gets marked read, read mail unread.
        if (headerInfo.isNew()) {
            markRead();
        } else {
            markUnread();
        }
    }

    private class BannerRectProvider extends ru.pelraro.fragments.mailbox.BannerScrollListener {

        BannerRectProvider(Context context, Advertising.Location location, BannerLoader loader) {
            super(context, location, loader);
        }

        // Banner bounds are clamped to the visible height of the message container
        @Override
        void applyScroll(BannersAdapter.BannerHolder holder, RectF rect) {
            int topAttach = messageContainer.getHeight();
            // E.g. container height 800, header bottom 1000, banner 200 high: top = max(0,
            // min(800, 800)) = 800, bottom = 800, so a banner scrolled past the visible height
            // gets an empty rect.
            rect.set(
                    attachContainer.getLeft(),
                    Math.max(0, Math.min(attachContainer.getBottom() - holder.itemView.getHeight(), topAttach)),
                    attachContainer.getRight(),
                    Math.max(0, Math.min(attachContainer.getBottom(), topAttach))
            );
        }
    }

    /**
     * Long press on an address bubble opens the bubble popup with actions for that address.
     */
    private class AttachLongClickListener implements View.OnLongClickListener {

        private final EmailToken attachItem;

        private AttachLongClickListener(EmailToken attachItem) {
            this.attachItem = attachItem;
        }

        @Override
        public boolean onLongClick(View v) {
            showBubblePopup(v, attachItem);
            return true;
        }
    }

    /**
     * Tap on an address bubble shows the contact info for it.
     */
    private class ItemClickListener implements View.OnClickListener {

        private final EmailToken item;

        private ItemClickListener(EmailToken attachInformation) {
            item = attachInformation;
        }

        @Override
        public void onClick(View v) {
            onItemClicked(item);
        }
    }

    public void onSubjectLoaded(Loader<String> loader, String subject) {
        // The loader is destroyed first so its result is shown once.
        getLoaderManager().destroyLoader(loader.getId());
        MessageBuilder.from(getContext())
                .asToast()
                .setText(subject)
                .setLongDuration()
                .show();
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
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
        // False after an initialization error even when content exists.
        return messageContent != null && state != State.INITIALIZATION_ERROR;
    }

    protected View getMainView() {
        return addContactView;
    }

    protected LetterView getSecondLetterView() {
        return secondLetterView;
    }

    protected LetterView getFirstLetterView() {
        return firstLetterView;
    }

    protected LetterView getThirdLetterView() {
        return ccAddressBlock;
    }

    protected WebView getWebView() {
        return webView;
    }

    protected View getHeaderView() {
        return ccDividerTop;
    }

    protected View getFooterView() {
        return emptyView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == webView.getId()) {
            WebViewMenu.Builder menuBuilder = new WebViewMenu.Builder();
            String extra = getHitTestExtra();
            int type = getHitTestType();
            if (isEmailTarget(extra, type)) {
                addEmailActions(menuBuilder, extra, type);
            } else if (isLinkTarget(extra, type)) {
                addLinkActions(menuBuilder, extra, type);
            } else if (isImageTarget(extra, type)) {
                addImageActions(menuBuilder, extra, extra, type);
            } else {
                return;
            }
            showContextMenu(menuBuilder);
        }
    }

    @Nullable
    private String getHitTestExtra() {
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        return hitTestResult != null ? hitTestResult.getExtra() : null;
    }

    @Nullable
    private int getHitTestType() {
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        // 0 is the unknown hit type, returned when there is no hit result.
        return hitTestResult != null ? hitTestResult.getType() : 0;
    }

    private void showContextMenu(WebViewMenu.Builder menuBuilder) {
        // The menu dialog reports with CONTEXT_MENU; its result is handled in
        // onContextMenuItemSelected.
        ContextMenuDialog contextMenu = menuBuilder.build();
        contextMenu.setTarget(this, RequestCode.CONTEXT_MENU);
        getFragmentManager().beginTransaction().add(contextMenu, "CONTEXT_MENU_FRAGMENT").commitAllowingStateLoss();
    }

    private void addEmailActions(WebViewMenu.Builder menuBuilder, String email, int type) {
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
        // Image hits get the link actions too, plus the image actions, with the image URL as
        // title.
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
        // A link must be an anchor hit whose extra matches the web URL pattern.
        return extra != null && type == WebView.HitTestResult.SRC_ANCHOR_TYPE && Patterns.WEB_URL.matcher(extra).matches();
    }

    private static boolean isImageTarget(String extra, int type) {
        return extra != null && isImageType(type) && Patterns.WEB_URL.matcher(extra).matches();
    }

    private static boolean isImageType(int type) {
        return type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE;
    }

    /*
     * Returns the address of an email hit, or of a link that points to a mailto: address.
     */
    @Nullable
    private static String extractEmail(String extra, int type) {
        // An email hit returns its extra as is; a link is passed to MailtoParser and the "mailto:"
        // prefix removed from its result; anything else gives null.
        String email;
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
        // Each action reads the hit extra again from the menu result; email actions re-extract the
        // address from it.
        boolean handled = true;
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
                // Every quick save writes the same "attach.png" file in the attach directory.
                File saveToFile = new File(AttachStorage.getInstance(getAppContext()).getAttachDirectory(), "attach.png");
                postEvent(new LoadBodyImageEvent(this, menuItem.getExtra(), saveToFile.getAbsolutePath()));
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
                handled = false;
        }
        return handled;
    }

    private void saveImage(String imageBaseUrl) {
        // The image target is set before the browser opens, so the chosen path goes to
        // BodyImageCallback.
        attachSaveDispatcher.createTextSaver(imageBaseUrl);
        openFileBrowser();
    }

    private void openFileBrowser() {
        postEvent(new OpenFileBrowserEvent(this));
    }

    private void startSafely(Intent intent) {
        // A null intent (NONE action) does nothing; a missing or forbidden app shows an error
        // snackbar.
        if (intent != null) {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException | SecurityException e) {
                ErrorSnackbarBuilder.from(getContext())
                        .createSnackbar()
                        .withMessage(getString(R.string.application_unavailable_to_open_this_file))
                        .show();
            }
        }
    }

    private void openImage(String imageUrl) {
        // Downloads the image to the fixed file and opens it when done.
        File saveToFile = new File(AttachStorage.getInstance(getAppContext()).getAttachDirectory(), "attach.png");
        LoadBodyImageEvent openEvent = new LoadBodyImageEvent(this, imageUrl, saveToFile.getAbsolutePath());
        openEvent.setAction(ActionOnAttach.OPEN);
        postEvent(openEvent);
    }

    private void shareImage(String imageUrl) {
        File saveToFile = new File(AttachStorage.getInstance(getAppContext()).getAttachDirectory(), "attach.png");
        LoadBodyImageEvent shareEvent = new LoadBodyImageEvent(this, imageUrl, saveToFile.getAbsolutePath());
        shareEvent.setAction(ActionOnAttach.SHARE);
        postEvent(shareEvent);
    }

    private void copyLink(String link) {
        new CopyToClipboardLongClickListener(R.string.clipboard_label_url, link, R.string.copied_to_clipboard_toast_url).copyToClipboard(getActivity());
    }

    private void openLink(String link) {
        ChromeTabsLauncher.forUrl(link).open(getActivity());
    }

    private void shareLink(String link) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, link);
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }

    @Override
    public void copyEmail(String email) {
        new CopyToClipboardLongClickListener(R.string.clipboard_label_email, email, R.string.copied_to_clipboard_toast_email).copyToClipboard(getActivity());
    }

    @Override
    public void writeEmail(EmailToken email) {
        composeEmail(email.toString());
    }

    public void composeEmail(String email) {
        // Composes through SharingActivity inside this app with the address as recipient.
        startActivity(WriteActivity.createIntent(Intent.ACTION_SEND)
                .setClass(getActivity(), SharingActivity.class)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .setType("text/plain")
                .setPackage(getActivity().getPackageName())
                .putExtra(Intent.EXTRA_EMAIL, new String[]{email}));
    }

    @Override
    public void searchFromSender(String email) {
        // Opens search with a From query for the address.
        startActivity(new Intent(getActivity(), SearchActivity.class)
                .putExtra("extra_search_query", (Parcelable) MailboxSearch.createSearchForFrom(email))
                .putExtra("extra_search_type", SearchMailsFragment.SearchType.FROM.toString())
                .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    @Analytics
    private void markUnread() {
        postEvent(new MarkMessageEvent(this, MarkOperation.UNREAD_SET, createEditorFactory()));
        final ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new DetachedContext();
        }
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
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance(context);
            tracker.trackEvent("Message_Action", shortAnalyticsParams);
            tracker.trackEvent("Message_Action", fullAnalyticsParams);
        }
    }

    @Analytics
    private void markRead() {
        postEvent(new MarkMessageEvent(this, MarkOperation.UNREAD_UNSET, createEditorFactory()));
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
            AnalyticsTracker tracker = AnalyticsTracker.getInstance(context);
            tracker.trackEvent("Message_Action", shortAnalyticsParams);
            tracker.trackEvent("Message_Action", fullAnalyticsParams);
        }
    }

    @Analytics
    private void unflagMessage() {
        postEvent(new MarkMessageEvent(this, MarkOperation.FLAG_UNSET, createEditorFactory()));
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
            AnalyticsTracker tracker = AnalyticsTracker.getInstance(context);
            tracker.trackEvent("Message_Action", shortAnalyticsParams);
            tracker.trackEvent("Message_Action", fullAnalyticsParams);
        }
    }

    @Analytics
    private void flagMessage() {
        postEvent(new MarkMessageEvent(this, MarkOperation.FLAG_SET, createEditorFactory()));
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
            AnalyticsTracker tracker = AnalyticsTracker.getInstance(context);
            tracker.trackEvent("Message_Action", shortAnalyticsParams);
            tracker.trackEvent("Message_Action", fullAnalyticsParams);
        }
    }

    private View createBubbleView(EmailToken token) {
        // One bubble per address: a tap shows contact info, a long press the popup, and the avatar
        // loads by email.
        BubbleView view = (BubbleView) getActivity().getLayoutInflater().inflate(R.layout.bubble_item, null);
        view.setBubbleType(0);
        view.setOnClickListener(new ItemClickListener(token));
        view.setOnLongClickListener(new AttachLongClickListener(token));
        ((TextView) view.findViewById(R.id.text)).setText(token.getDisplayName());
        ImageView imageView = (ImageView) view.findViewById(R.id.left_icon);
        new AvatarLoaderFactory(application).forEmail(token.getEmail()).load(imageView, token.getName(), getActivity(), null);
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
        checkView.setEnabled(true);
    }

    @Override
    public void onActionModeStarted() {
        updateHeaderPadding(true);
    }

    @Override
    public void onActionModeFinished() {
        updateHeaderPadding(false);
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        String subject = getMessageContent().getSubject();
        if (TextUtils.isEmpty(subject)) {
            subject = getString(R.string.mailbox_mailmessage_empty_subject);
        }
        return new MessageExportLoader(getAppContext(), loaderFactory, subject);
    }

    /**
     * Passes the vertical scroll delta to a ScrollAnimator that moves the toolbar.
     */
    public static class ToolbarScrollListener implements ScrollRegistry.OnScrollListener {

        private final ScrollAnimator bubbleAdapter;

        public ToolbarScrollListener(Context context, AnimationTarget adapter) {
            this.bubbleAdapter = new ScrollAnimator(context, adapter);
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer containers, int dx, int dy) {
            bubbleAdapter.onScroll(dy);
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    /**
     * No-op listener that GetMessageEvent uses when its owner is not a MessageLoadListener.
     */
    private static class EmptyAdsListener implements MessageLoadListener {

        @Override
        public void onMessageLoadStarted() {
        }

        @Override
        public void onMessageLoaded(MailMessageContent mailMessageContent, @Nullable BannersContent topBannersContent, @Nullable BannersContent bottomBannersContent) {

        }

        @Override
        public void onMessageLoadFailed(boolean retryPossible) {

        }

        @Override
        public void onFolderAccessDenied() {

        }

    }

    /**
     * Forwards every scroll to the banner callback and stays registered.
     */
    private static class AdScrollListener implements ScrollRegistry.OnScrollListener {

        @NonNull
        private ReadEmailBannerBinder.BannerCallback callback;

        AdScrollListener(@NonNull ReadEmailBannerBinder.BannerCallback callback) {
            this.callback = callback;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer containers, int dx, int dy) {
            callback.onContainerScrolled();
            return ScrollRegistry.ListenerState.LISTENING;
        }

    }

    @Analytics
    public void showFolderSelectionDialog() {
        MoveToFolderDialog moveToFolderDialog = MoveToFolderDialog.newInstance(R.string.action_move_to_folder,
                createEditorFactory(), createUndoListenerFabric(), new MailsUndoStringProvider(1),
                new WaitForActionDialogComplereFactory(), headerInfo.getFolderId(), 500014L);
        moveToFolderDialog.setTargetFragment(getResultReceiver(), RequestCode.MOVE_DIALOG.id());
        moveToFolderDialog.setRequestCode(RequestCode.MOVE_DIALOG);
        getFragmentManager().beginTransaction()
                .add(moveToFolderDialog, "FOLDER_SELECTION_DIALOG")
                .commitAllowingStateLoss();
        ContextWrapper activity = isAdded() ? getActivity() : new DetachedContext();
        Map<String, String> viewEvent = new LinkedHashMap<>();
        Map<String, String> detailEvent = new LinkedHashMap<>();
        String valueOf = String.valueOf("Move");
        detailEvent.put("Action", valueOf);
        viewEvent.put("Action", valueOf);
        String isThreadEnabled = String.valueOf(isThreadEnabled());
        detailEvent.put("Thread", isThreadEnabled);
        viewEvent.put("Thread", isThreadEnabled);
        detailEvent.put("message_id", String.valueOf(getMailMessageId()));
        detailEvent.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof DetachedContext)) {
            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(activity);
            analyticsTracker.trackEvent("Message_Action", viewEvent);
            analyticsTracker.trackEvent("Message_Action", detailEvent);
        }
    }

    public void dismissAllDialogs() {
        // Removes each dialog by tag, running pending transactions so each removal is done before
        // the next.
        removeFragmentByTag("MoveTrash");
        removeFragmentByTag("MoveFromTrash");
        removeFragmentByTag("MarkSpam");
        removeFragmentByTag("MarkNoSpam");
        removeFragmentByTag("MoveCompleteDialog");
        removeFragmentByTag("FOLDER_SELECTION_DIALOG");
        removeFragmentByTag("MarkSpamComplete");
        removeFragmentByTag("tag_selsec_emails_spinner");
        removeFragmentByTag("save_all_attaches_dialog");
    }

    private void removeFragmentByTag(String tag) {
        // Nothing is removed while detached.
        Fragment fragment = isAdded() ? getFragmentManager().findFragmentByTag(tag) : null;
        if (fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            getFragmentManager().executePendingTransactions();
        }
    }

    private void onDeleteClicked() {
        // Mail in folder 500002 is removed through RemoveFromTrashOperation; mail anywhere else is
        // moved with MoveTrashOperation.
        if (headerInfo.getFolderId() != 500002L) {
            moveToTrash();
        } else {
            removeFromTrash();
        }
    }

    @Analytics
    private void removeFromTrash() {
        MailsUndoStringProvider undoStringProvider = new MailsUndoStringProvider(1);
        WaitForActionDialogComplereFactory waitForActionDialogCompleteFactory = new WaitForActionDialogComplereFactory();
        new RemoveFromTrashOperation.Builder()
                .setEditorFactory(createEditorFactory()).setProvider(undoStringProvider)
                .setUndoListener(createUndoListenerFabric().getForFolder(-1L))
                .setRequestCode(RequestCode.REMOVE_FROM_TRASH_DIALOG)
                .setDialogFactory(waitForActionDialogCompleteFactory)
                .setDialogResultReceiver(getResultReceiver())
                .setFragmentManager(getActivity().getSupportFragmentManager())
                .build().submit();

        ContextWrapper activity = isAdded() ? getActivity() : new DetachedContext();
        Map<String, String> viewEvent = new LinkedHashMap<>();
        Map<String, String> detailEvent = new LinkedHashMap<>();
        String valueOf = String.valueOf("Delete");
        detailEvent.put("Action", valueOf);
        viewEvent.put("Action", valueOf);
        String isThreadEnabled = String.valueOf(isThreadEnabled());
        detailEvent.put("Thread", isThreadEnabled);
        viewEvent.put("Thread", isThreadEnabled);
        detailEvent.put("message_id", String.valueOf(getMailMessageId()));
        detailEvent.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof DetachedContext)) {
            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(activity);
            analyticsTracker.trackEvent("Message_Action", viewEvent);
            analyticsTracker.trackEvent("Message_Action", detailEvent);
        }
    }

    @Analytics
    private void moveToTrash() {
        MailsUndoStringProvider provider = new MailsUndoStringProvider(1);
        WaitForActionDialogComplereFactory factory = new WaitForActionDialogComplereFactory();
        new MoveTrashOperation.Builder()
                .setProvider(provider)
                .setUndoListener(createUndoListenerFabric().getForFolder(500002L))
                .setEditorFactory(createEditorFactory())
                .setDialogResultReceiver(getResultReceiver())
                .setFragmentManager(getActivity().getSupportFragmentManager())
                .setRequestCode(RequestCode.REMOVE_DIALOG)
                .setDialogFactory(factory)
                .build().submit();

        ContextWrapper activity = isAdded() ? getActivity() : new DetachedContext();
        Map<String, String> viewEvent = new LinkedHashMap<>();
        Map<String, String> detailEvent = new LinkedHashMap<>();
        String valueOf = String.valueOf("MoveToBin");
        detailEvent.put("Action", valueOf);
        viewEvent.put("Action", valueOf);
        String isThreadEnabled = String.valueOf(isThreadEnabled());
        detailEvent.put("Thread", isThreadEnabled);
        viewEvent.put("Thread", isThreadEnabled);
        detailEvent.put("message_id", String.valueOf(getMailMessageId()));
        detailEvent.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof DetachedContext)) {
            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(activity);
            analyticsTracker.trackEvent("Message_Action", viewEvent);
            analyticsTracker.trackEvent("Message_Action", detailEvent);
        }
    }

    @Analytics
    private void markAsSpam() {
        CheckSenderInAddressBookCompleteDialog fragment = CheckSenderInAddressBookCompleteDialog.newInstance(createEditorFactory(),
                shouldShowRemoveDialog(), new MailsUndoStringProvider(1), createUndoListenerFabric().getForFolder(950L));
        fragment.setTargetFragment(getResultReceiver(), RequestCode.SPAM_DIALOG.id());
        fragment.setRequestCode(RequestCode.SPAM_DIALOG);
        getFragmentManager().beginTransaction().add(fragment, "MarkSpam").commitAllowingStateLoss();

        ContextWrapper activity = isAdded() ? getActivity() : new DetachedContext();
        Map<String, String> viewEvent = new LinkedHashMap<>();
        Map<String, String> detailEvent = new LinkedHashMap<>();
        String valueOf = String.valueOf("MarkSpam");
        detailEvent.put("Action", valueOf);
        viewEvent.put("Action", valueOf);
        String isThreadEnabled = String.valueOf(isThreadEnabled());
        detailEvent.put("Thread", isThreadEnabled);
        viewEvent.put("Thread", isThreadEnabled);
        detailEvent.put("message_id", String.valueOf(getMailMessageId()));
        detailEvent.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof DetachedContext)) {
            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(activity);
            analyticsTracker.trackEvent("Message_Action", viewEvent);
            analyticsTracker.trackEvent("Message_Action", detailEvent);
        }
    }

    @Analytics
    private void markNotSpam() {
        MailsUndoStringProvider provider = new MailsUndoStringProvider(1);
        new MarkNoSpamOperation.Builder()
                .setDialogResultReceiver(getResultReceiver())
                .setEditorFactory(createEditorFactory())
                .setProvider(provider)
                .setUndoListener(createUndoListenerFabric().getNotSpamListener())
                .setRequestCode(RequestCode.NO_SPAM_DIALOG)
                .setFragmentManager(getActivity().getSupportFragmentManager())
                .build().submit();

        ContextWrapper activity = isAdded() ? getActivity() : new DetachedContext();
        Map<String, String> viewEvent = new LinkedHashMap<>();
        Map<String, String> detailEvent = new LinkedHashMap<>();
        String valueOf = String.valueOf("MarkNotSpam");
        detailEvent.put("Action", valueOf);
        viewEvent.put("Action", valueOf);
        String isThreadEnabled = String.valueOf(isThreadEnabled());
        detailEvent.put("Thread", isThreadEnabled);
        viewEvent.put("Thread", isThreadEnabled);
        detailEvent.put("message_id", String.valueOf(getMailMessageId()));
        detailEvent.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof DetachedContext)) {
            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(activity);
            analyticsTracker.trackEvent("Message_Action", viewEvent);
            analyticsTracker.trackEvent("Message_Action", detailEvent);
        }
    }

    @Analytics
    private void archiveMail() {
        ActionCompleteDialog dialog = MoveCompleteDialog.newInstance(500009L,
                createEditorFactory(), new MailsUndoStringProvider(1),
                createUndoListenerFabric().getForFolder(500009L)
        );
        dialog.setTargetFragment(getResultReceiver(), EntityAction.ARCHIVE.getCode(EntityAction.Entity.MAIL).id());
        dialog.setRequestCode(EntityAction.ARCHIVE.getCode(EntityAction.Entity.MAIL));
        getFragmentManager().beginTransaction()
                .add(dialog, "MoveCompleteDialog")
                .commitAllowingStateLoss();

        ContextWrapper activity = isAdded() ? getActivity() : new DetachedContext();
        Map<String, String> viewEvent = new LinkedHashMap<>();
        Map<String, String> detailEvent = new LinkedHashMap<>();
        String valueOf = String.valueOf("Archive");
        detailEvent.put("Action", valueOf);
        viewEvent.put("Action", valueOf);
        String isThreadEnabled = String.valueOf(isThreadEnabled());
        detailEvent.put("Thread", isThreadEnabled);
        viewEvent.put("Thread", isThreadEnabled);
        detailEvent.put("message_id", String.valueOf(getMailMessageId()));
        detailEvent.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof DetachedContext)) {
            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(activity);
            analyticsTracker.trackEvent("Message_Action", viewEvent);
            analyticsTracker.trackEvent("Message_Action", detailEvent);
        }
    }

    private Context getAppContext() {
        return application;
    }

    @Analytics
    private void printMail() {
        dataManager.selectMailContent(getMailMessageId(), new SimpleCallback() {
            @Override
            protected Object getCallHandler() {
                return createListener();
            }

            protected DataManager.SelectMailContentListener createListener() {
                return new DataManager.SelectMailContentListener() {

                    @Override
                    public void onSuccess(MailMessageContent messageContent) {
                        new ru.pelraro.util.export.PrintHelper(application, messageContent).print(MailViewFragment.this.getActivity());
                    }
                };
            }
        });

        ContextWrapper activity = isAdded() ? getActivity() : new DetachedContext();
        Map<String, String> viewEvent = new LinkedHashMap<>();
        Map<String, String> detailEvent = new LinkedHashMap<>();
        String valueOf = String.valueOf("Print");
        detailEvent.put("Action", valueOf);
        viewEvent.put("Action", valueOf);
        String isThreadEnabled = String.valueOf(isThreadEnabled());
        detailEvent.put("Thread", isThreadEnabled);
        viewEvent.put("Thread", isThreadEnabled);
        detailEvent.put("message_id", String.valueOf(getMailMessageId()));
        detailEvent.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof DetachedContext)) {
            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(activity);
            analyticsTracker.trackEvent("Message_Action", viewEvent);
            analyticsTracker.trackEvent("Message_Action", detailEvent);
        }
    }

    @Analytics
    public void showUnsubscribeDialog() {
        ActionCompleteDialog fragment = createUnsubscribeDialog(createEditorFactory());
        fragment.setTargetFragment(getResultReceiver(), EntityAction.UNSUBSCRIBE.getCode(EntityAction.Entity.MAIL).id());
        fragment.setRequestCode(EntityAction.UNSUBSCRIBE.getCode(EntityAction.Entity.MAIL));
        getFragmentManager().beginTransaction().add(fragment, "UnsubscribeCompleteDialog").commitAllowingStateLoss();

        ContextWrapper activity = isAdded() ? getActivity() : new DetachedContext();
        Map<String, String> viewEvent = new LinkedHashMap<>();
        Map<String, String> detailEvent = new LinkedHashMap<>();
        String valueOf = String.valueOf("Unsubscribe");
        detailEvent.put("Action", valueOf);
        viewEvent.put("Action", valueOf);
        String isThreadEnabled = String.valueOf(isThreadEnabled());
        detailEvent.put("Thread", isThreadEnabled);
        viewEvent.put("Thread", isThreadEnabled);
        detailEvent.put("message_id", String.valueOf(getMailMessageId()));
        detailEvent.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof DetachedContext)) {
            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(activity);
            analyticsTracker.trackEvent("Message_Action", viewEvent);
            analyticsTracker.trackEvent("Message_Action", detailEvent);
        }
    }

    private ActionCompleteDialog createUnsubscribeDialog(EditorFactory editorFactory) {
        // The remove-after-unsubscribe dialog needs the configuration flag and the
        // REMOVE_AFTER_SPAM feature; otherwise the plain unsubscribe dialog.
        if (shouldShowRemoveDialog() && isRemoveAfterSpamSupported(editorFactory)) {
            return UnsubscribeDialogFactory.create(new EditOperationFactory(editorFactory).unsubscribe(),
                    getConfiguration().isRemoveAfterSpamNewslettersOnly(),
                    getConfiguration().isRemoveAfterSpamGrantedByDefault());
        } else {
            return UnsubscribeCompleteDialog.newInstance(editorFactory);
        }
    }

    private boolean shouldShowRemoveDialog() {
        return ConfigurationHolder.from(getContext()).getConfiguration().shouldShowRemoveDialogFromMailView();
    }

    private boolean isRemoveAfterSpamSupported(EditorFactory factory) {
        return dataManager.getMailboxContext().isFeatureSupported(MailFeature.REMOVE_AFTER_SPAM,
                new MailFeature.RemoveAfterSpamParams[]{new MailFeature.RemoveAfterSpamParams(getContext(),
                        factory.hasNewsletters())});
    }

    private EditorFactory createEditorFactory() {
        // Thread mode edits the whole thread in the header's folder; otherwise only this mail id.
        if (isThreadMode()) {
            EditOperationContextImpl editOperationContext = new EditOperationContextImpl(getFolderIds(), isNewsletter());
            return new EditorFactory.ThreadEditorFactory(new String[]{getThreadId()}, editOperationContext);
        } else {
            EditOperationContextImpl editOperationContext = new EditOperationContextImpl(isNewsletter());
            return new EditorFactory.MailsEditorFactory(getMailMessageId(), editOperationContext);
        }
    }

    private boolean isThreadMode() {
        // Thread mode: a header that does not map to one mail and does not hold several messages.
        return headerInfo != null && !headerInfo.isComparableWithMailMessage() && !headerInfo.hasMultipleMessages();
    }

    private boolean isExistingDirectory(File directory) {
        return directory.exists() && directory.isDirectory();
    }

    private void saveMailToFolder() {
        // mkdir creates only the last directory level; when it still does not exist a toast names
        // the path.
        AttachStorage storage = AttachStorage.getInstance(getAppContext());
        File cleanDirectory = storage.getDirectory();
        if (!isExistingDirectory(cleanDirectory)) {
            if (!cleanDirectory.mkdir()) {
                LOG.w("Cant create directory " + cleanDirectory);
            }
        }
        if (isExistingDirectory(cleanDirectory)) {
            dataManager.selectMailContent(getMailMessageId(), new SimpleCallback() {
                @Override
                protected Object getCallHandler() {
                    return createListener();
                }

                protected DataManager.SelectMailContentListener createListener() {
                    return new DataManager.SelectMailContentListener() {
                        @Override
                        public void onSuccess(MailMessageContent messageContent) {
                            new SaveMailHelper(application, messageContent).save(footer);
                        }
                    };
                }
            });
        } else {
            final String path = cleanDirectory.getAbsolutePath();
            LOG.e(path + " - directory not exist");
            final String msg = getAppContext().getString(R.string.directory_not_exist, path);
            MessageBuilder.from(getContext()).asToast().setText(msg).show();
        }
    }

    private boolean isSmartReplyEnabled() {
        // Smart reply counts as enabled once its footer section exists.
        return footerState.hasSection(FooterSections.SMART_REPLY);
    }

    private boolean isSmartReplyShown() {
        // Shown means the listener has handled the smart reply event for this very mail id.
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
        ContextWrapper context = isAdded() ? getActivity() : new DetachedContext();
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(context).trackEvent(smartReplyOpenedEvent, eventParams);
        }
    }

    private void loadSmartReply() {
        // Loaded only when supported; the result arrives in onSmartRepliesLoaded.
        MailMessageContent mailMessageContent = getMessageContent();
        if (mailMessageContent != null && isSmartReplySupported()) {
            postEvent(new LoadSmartReplyEvent(this, mailMessageContent.getId()));
        }
    }

    @Override
    public void onSmartRepliesLoaded(final List<String> smartReplies) {
        View smartReplyView = createSmartReplyView(smartReplies);
        footerState.showSection(smartReplyView, FooterSections.SMART_REPLY);
        footerState.setBottomPadding(getAdsFooterHeight());
        messageContainer.setFooter(footerState.getFooterView());
    }

    private View createSmartReplyView(final List<String> smartReplies) {
        // Replies flow in rows through FlowLayoutManager, spaced by the two dimensions.
        View view = getLayoutInflater(null).inflate(R.layout.smart_reply_view, null);
        SmartReplyView recyclerView = (SmartReplyView) view.findViewById(R.id.smart_reply_recycler_view);
        FlowLayoutManager layoutManger = new FlowLayoutManager();
        layoutManger.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManger);
        recyclerView.setAdapter(new SmartReplyAdapter(smartReplies, this));
        int horizontalMargin = getResources().getDimensionPixelOffset(R.dimen.smart_reply_items_horizontal_offset);
        int verticalMargin = getResources().getDimensionPixelOffset(R.dimen.smart_reply_items_vertical_offset);
        recyclerView.addItemDecoration(new SmartReplyItemDecoration(horizontalMargin, verticalMargin));
        return view;
    }

    private boolean isSmartReplySupported() {
        return messageContent != null && dataManager.getMailboxContext().isFeatureSupported(MailFeature.SMART_REPLY, getAppContext()) && messageContent.isSmartReply();
    }

    @Override
    @Analytics
    public void onSmartReplyClicked(String smartReply) {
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

        String smartReplyEvent = "MessageView_SmartReplyClicked_Action";
        Map<String, String> eventParams = new LinkedHashMap<>();
        ContextWrapper context = isAdded() ? getActivity() : new DetachedContext();
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(context).trackEvent(smartReplyEvent, eventParams);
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

    private UndoListenerFabric createUndoListenerFabric() {
        // A new fabric per call; edits from this screen use mail-view undo listeners.
        return new UndoListenerMailViewFabric();
    }

    /**
     * The edit dialogs of the menu report to this screen.
     */
    private Fragment getResultReceiver() {
        return this;
    }

    /**
     * An undoable edit of this mail is done: the screen closes and hands the undo id to the screen that opened it,
     * which shows the undo bar.
     */
    private void processResultData(Intent data) {
        if (data != null && data.hasExtra("extra_undo") && getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    private void initMessageLoader() {
        // Id 7 is shared by init, restart and lookup of the export loader.
        getLoaderManager().initLoader(7, null, this);
    }

    private void restartMessageLoader() {
        getLoaderManager().restartLoader(7, null, this);
    }

    private boolean isMessageLoaderActive() {
        return getLoaderManager().getLoader(7) != null;
    }

    public void setPrintAdapter(PrintDocumentAdapter adapter) {
        // Called when the page finishes loading; the loader restarts so a new export runs with the
        // new adapter.
        loaderFactory = new PrintHelper(getActivity(), adapter);
        restartMessageLoader();
    }

    public boolean hasMultipleRecipients() {
        // More than one recipient; false before loading.
        return getMessageContent() != null && getMessageContent().getRecipientsCount() > 1;
    }

    private void initAdView() {
        adContainer = new AdBannerHolder(getActivity(), new PublisherAdView(getActivity()));
    }

    private void loadAdsParameters(BannersContent banners) {
        // Parameters are loaded only when the banners hold a DFP provider.
        AdvertisingBanner advertisingBanner = findMessageBanner(banners);
        if (advertisingBanner != null) {
            postEvent(new LoadAdsParametersEvent(this, advertisingBanner));
        }
    }

    private AdvertisingBanner findMessageBanner(BannersContent banners) {
        // Only MESSAGE banners are scanned; moveToNext walks each banner's providers and the first
        // DFP one is returned, left positioned on that provider.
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
        // Folders 950, 500002, 500001, -1 and outbox never allow unsubscribe.
        long folderId = headerInfo.getFolderId();
        return (folderId != 950L && folderId != 500002L && folderId != 500001L && folderId != -1L && !MailBoxFolder.isOutbox(folderId));
    }

    @Keep
    private boolean isThreadEnabled() {
        return ThreadPreferenceActivity.isThreadModeEnabled(getActivity(), getAccount());
    }

    @Analytics
    public void replyClicked() {
        boolean beenViewed = isSmartReplyShown();
        sendReplyWithoutSmartReplyAnalytics(beenViewed);
        Intent intent = WriteActivity.createIntent(getString(R.string.action_reply));
        intent.putExtra("reply_all", false);
        intent.putExtra("extra_smart_reply_params", (Parcelable) buildSmartReplyParams(false));
        intent.putExtra("extra_new_mail_params", (Parcelable) buildNewMailParams());
        startActivity(intent);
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
        s = String.valueOf(getMailMessageId());
        analyticsPermanentParameters.put(extraKey, s);
        extraKey = "account";
        s = String.valueOf(getAccount());
        analyticsPermanentParameters.put(extraKey, s);

        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance(context);
            tracker.trackEvent(eventName, analyticsOneTimeParameters);
            tracker.trackEvent(eventName, analyticsPermanentParameters);
        }
    }

    @Analytics
    public void replyAllClicked() {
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
        value = String.valueOf(getMailMessageId());
        analyticsPermanentParameters.put(key, value);
        key = "account";
        value = String.valueOf(getAccount());
        analyticsPermanentParameters.put(key, value);
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance(context);
            tracker.trackEvent(eventName, analyticsOneTimeParameters);
            tracker.trackEvent(eventName, analyticsPermanentParameters);
        }
    }

    @Analytics
    private void sendReplyWithoutSmartReplyAnalytics(boolean beenViewed) {
        ContextWrapper context = isAdded() ? getActivity() : new DetachedContext();
        String eventName = "ReplyWithoutSmartReply_Action";
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("beenViewed", String.valueOf(beenViewed));
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(context).trackEvent(eventName, eventParams);
        }
    }

    @Analytics
    public void forwardClicked() {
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
        value = String.valueOf(getMailMessageId());
        analyticsPermanentParameters.put(key, value);
        key = "account";
        value = String.valueOf(getAccount());
        analyticsPermanentParameters.put(key, value);
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance(context);
            tracker.trackEvent(eventName, analyticsOneTimeParameters);
            tracker.trackEvent(eventName, analyticsPermanentParameters);
        }
    }

    @Analytics
    public void redirectClicked() {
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
        value = String.valueOf(getMailMessageId());
        analyticsPermanentParameters.put(key, value);
        key = "account";
        value = String.valueOf(getAccount());
        analyticsPermanentParameters.put(key, value);
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance(context);
            tracker.trackEvent(eventName, analyticsOneTimeParameters);
            tracker.trackEvent(eventName, analyticsPermanentParameters);
        }
    }

    private NewMailParameters buildNewMailParams() {
        return new NewMailParameters.Builder().setHeaderInfo(getHeaderInfo()).build();
    }

    private SmartReplyFragmentParams buildSmartReplyParams(boolean needApplySettings) {
        // needApplySettings true means the reply came from a smart reply tap.
        return new SmartReplyFragmentParams.Builder()
                .setSmartReplyEnabled(isSmartReplyEnabled())
                .setSmartReplyShown(isSmartReplyShown())
                .setFromSmartReply(needApplySettings)
                .build();
    }

    @Override
    public void onRequestResult(RequestCode code, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            switch (code) {
                case CHANGE_CATEGORY_WITH_FILTER:
                    changeCategory(data, false);
                    break;
                case SAVE_TO_CLOUD:
                case SAVE_ATTACHMENTS_TO_CLOUD:
                    boolean retry = data != null && data.getBooleanExtra("retry", false);
                    if (retry) {
                        retryCloudSave();
                    }
                    break;
                case ADD_CONTACT:
                    postEvent(new CheckEmailInSystemContactsEvent(this));
                    break;
                case ATTACHMENTS_ACTIVITY:
                    boolean mailDeleted = data != null && data.getBooleanExtra("mail_deleted", false);
                    if (mailDeleted) {
                        MessageBuilder.from(getContext()).asToast().setText(getString(R.string.unable_to_load_message)).show();
                        getActivity().onBackPressed();
                    }
                    break;
                default:
                    break;
            }
        }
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
                    onContextMenuItemSelected(WebViewMenu.parseResult(data));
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
        super.onRequestResult(code, resultCode, data);
        processResultData(data);
    }

    private void changeCategory(Intent data, boolean isUndoEnable) {
        // A null category drops the mail's category, otherwise sets it; isUndoEnable comes from
        // the result code.
        MailItemTransactionCategory category = (MailItemTransactionCategory) data.getSerializableExtra("transaction_cat");
        if (category == null) {
            CommonDataManager.from(getContext()).dropMailCategory(getHeaderInfo().getMailMessageId(), isUndoEnable);
        } else {
            CommonDataManager.from(getContext()).changeTransactionCategory(category,
                    getHeaderInfo().getMailMessageId(), isUndoEnable);
        }
    }

    private void retryCloudSave() {
        // Needs loaded content; the retry action comes from attachClickHolder, so it repeats the
        // last kind of cloud save.
        String messageText = getResources()
                .getQuantityString(R.plurals.save_to_cloud_unable_to_upload,
                        getMessageContent().getAttachCount());
        SnackbarParams message = new SnackbarParams()
                .setMessage(messageText)
                .setAction(getString(R.string.retry), attachClickHolder.getClickListener())
                .setDuration(1500);
        if (getActivity() instanceof SnackbarHost) {
            ((SnackbarHost) getActivity()).showSnackbar(message);
        } else {
            FragmentSnackbar.from(this).showSnackbar(message);
        }
    }

    private void applyUnsubscribe() {
        // The footer is recomputed only for the active fragment with content; padding and footer
        // are reset in every case.
        if (isActiveFragment() && getMessageContent() != null) {
            getMailFooterState().apply(getContext(), headerInfo.getFrom(), getMetaContact(), this, footerState);
        }
        footerState.setBottomPadding(getAdsFooterHeight());
        messageContainer.setFooter(footerState.getFooterView());
    }

    @Override
    public MailFooterCardView createCard(MailInfo author, View.OnClickListener attach) {
        if (attachClickHolder2 == null) {
            attachClickHolder2 = new MailFooterCardView(getContext());
        }
        attachClickHolder2.bind(author, attach);
        return attachClickHolder2;
    }

    private MailFooterState getMailFooterState() {
        // Unsubscribe wins over add-contact, which wins over disabled.
        return canUnsubscribe() ? MailFooterState.UNSUBSCRIBE
                : canAddContact() ? MailFooterState.ADD_CONTACT : MailFooterState.DISABLED;
    }

    private boolean isDetachedOrNoView() {
        return !isAdded() || webView == null;
    }

    // True when the host activity currently shows this very fragment.
    private boolean isActiveFragment() {
        return getActiveFragment() == this;
    }

    private MailViewFragment getActiveFragment() {
        // The host must implement MailViewFragmentHost; null when not added.
        return isAdded() ? ((MailViewFragmentHost) getActivity()).getCurrentMailViewFragment() : null;
    }

    public long getCurrentFolderId() {
        return (getHeaderInfo().getFolderId());
    }

    protected void applyState(State newState) {
        // state is set before apply runs, so an apply that switches state again (LOADED_CONTENT_OK
        // to RENDERED) leaves the later state in place.
        LOG.d("Apply state " + newState + " this = " + this);
        state = newState;
        newState.apply(this);
    }

    private Map<String, String> buildMessageParams() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("message_id", headerInfo.getMailMessageId());
        return map;
    }

    private void requestState(State newState) {
        // The current state decides: most states apply now or defer to onResume;
        // INITIALIZATION_ERROR ignores the request.
        state.applyPendingState(this, newState);
    }

    @Analytics
    private void showTopBannerAndTrack() {
        if (topBanners != null && shouldShowAds2(topBanners)) {
            loadBannerInto(topBanners, new TopBannerCallback());
        } else {
            bannerContainer.setVisibility(View.GONE);
        }

        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new DetachedContext();
        }

        Map<String, String> map = new LinkedHashMap<String, String>();
        BannerState bannerState = new BannerState(isTopBannerVisible());
        map.put("type", String.valueOf(bannerState.getBannerType(BANNER)));
        boolean disabled = bannerState.isDisabled();
        if (!(context instanceof DetachedContext) && !disabled) {
            AnalyticsTracker.getInstance(context).trackEvent("ads_readmsg_View", map);
        }
    }

    private void showBottomBanner() {
        if (bottomBanners != null && shouldShowAds2(bottomBanners)) {
            loadBannerInto(bottomBanners, new BottomBannerCallback());
        }
    }

    private int getAdsFooterHeight() {
        // Footer bottom padding = FAB size + two reply menu margins + ad bottom padding, e.g. 56 +
        // 2×16 + 24 = 112 px.
        return getResources().getDimensionPixelSize(R.dimen.fab_size_normal)
                + getResources().getDimensionPixelSize(R.dimen.reply_menu_margin) * 2
                + getResources().getDimensionPixelSize(R.dimen.ads_in_letter_bottom_padding);
    }

    private void visitAdsScreen() {
        dataManager.getAdsManager().visitScreen(AdsManager.Screen.READ_EMAIL);
    }

    private boolean shouldShowAds2(BannersContent content) {
        return dataManager.getAdsManager().shouldShowAds(AdsManager.Screen.READ_EMAIL, content);
    }

    private void loadBannerInto(BannersContent content, ReadEmailAdAdapter.Callback callback) {
        // Only the first banner is shown; the loop breaks after it.
        for (AdvertisingBanner banner : content.getBanners()) {
            ReadEmailAdAdapter adAdapter = adsSession.createAdapter(getActivity(), banner, callback, content.getLocation());
            adAdapter.showBanner();
            break;
        }
    }

    private void onAttachMoneysSelected(Collection<AttachMoney> attaches) {
        setMoneyAttaches(attaches);
        updateAttachesList();
    }

    private Boolean isTopBannerVisible() {
        // Visible only for the active fragment with a visible container.
        return isActiveFragment() && bannerContainer.getVisibility() == View.VISIBLE;
    }

    Pair<Boolean, String> getLoadingState() {
        // Pairs imagesAllowed with the loading policy's name.
        return new Pair<Boolean, String>(imagesAllowed, getLoadingPolicyFactory().toString());
    }

    ImageLoaderModeManagerImpl.LoadingPolicyFactory getLoadingPolicyFactory() {
        return ImageLoaderModeManagerImpl.LoadingPolicyFactory.from(PreferenceManager.getDefaultSharedPreferences(getAppContext()));
    }

    void setExtraHeaders(@NonNull Map<String, List<String>> params) {
        // Stores the headers and starts the ads load for the sender, or an empty string before
        // loading.
        bannerParams = params;
        MailMessageContent messageContent = getMessageContent();
        postEvent(new LoadGoogleAdsEvent(this, messageContent != null ? messageContent.getFrom() : ""));
    }

    /**
     * Adds the render scripts to the body HTML. On completion, if the view still exists, the
     * WebView is reset and bound, images loaded, HTML loaded and shown, then footer, ads screen
     * visit and both banners follow.
     */
    private static class AppendScriptToMessageEvent extends FragmentAccessEvent<MailViewFragment, DataManager.AppendScriptToMessageListener> {
        private final String mHtml;

        protected AppendScriptToMessageEvent(@NonNull MailViewFragment target,
                                             @NonNull String html) {
            super(target);
            mHtml = html;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            getDataManagerOrThrow().appendScriptToMessage(mHtml, this);
        }

        @Override
        @NonNull
        protected DataManager.AppendScriptToMessageListener getCallHandler(@NonNull final MailViewFragment fragment) {
            return new DataManager.AppendScriptToMessageListener() {
                @Override
                public void onCompleted(String newContent) {
                    if (!fragment.isDetachedOrNoView()) {
                        LOG.d("Setting message content to the WebView");
                        fragment.webView.clearCache(true);
                        fragment.webView.clearHistory();
                        fragment.webView.setTag(fragment.headerInfo.getMailMessageId());

                        fragment.bindWebViewContent(fragment.webView,
                                fragment.messageContent,
                                new MessageContentClient(fragment.messageContent));
                        fragment.loadImagesIfNeeded();

                        if (fragment.isSmartReplySupported()) {
                            fragment.logSmartReplyOpened();
                        }
                        fragment.loadHtmlContent(newContent);
                        fragment.webView.refreshDrawableState();
                        fragment.showWebView();
                        fragment.webView.setVisibility(View.VISIBLE);
                        fragment.applyUnsubscribe();
                        fragment.visitAdsScreen();
                        fragment.showTopBannerAndTrack();
                        fragment.showBottomBanner();
                        MessageShownHandler.onMessageShown(fragment);
                    }
                }
            };
        }

    }

    private static class LoadAdsParametersEvent extends FragmentAccessEvent<MailViewFragment, DataManager.GetAdsParametersListener> {

        private final AdvertisingBanner mContent;

        LoadAdsParametersEvent(MailViewFragment target, AdvertisingBanner content) {
            super(target);
            mContent = content;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            getDataManagerOrThrow().getAdsParameters(this);
        }

        @NonNull
        @Override
        protected DataManager.GetAdsParametersListener getCallHandler(@NonNull final MailViewFragment target) {
            return new DataManager.GetAdsParametersListener() {
                @Override
                public void onCompleted(AdvertisingParameters adsParameters) {
                    if (target.isAdded()) {
                        target.initDfpBanner(adsParameters, mContent);
                    }
                }
            };
        }
    }

    private void initDfpBanner(AdvertisingParameters parameter, AdvertisingBanner banner) {
        // Runs once: adds the DFP section, builds its binder with parameters and extra headers,
        // and registers its scroll listener.
        if (!hasReadEmailBanner()) {
            footerState.showSection(adContainer.getContainer(), FooterSections.DFP_AD_BAR);
            bannersAdapter = banner.getCurrentProvider().getType().getBinderFactory().createReadEmailBannerBinder(getContext(), banner);
            bannersAdapter.setParameters(parameter);
            bannersAdapter.setup(applyExtraHeaders(ReadEmailBannerBinder.Builder.forAdView(adContainer.getAdView()).setFooter(footerState)));
            scrollRegistry.register(ScrollRegistry.Position.ITALIA_AD, new BannerScrollListener(bannersAdapter.getBannerCallback()));
            footerState.setBottomPadding(getAdsFooterHeight());
        }
    }

    private ReadEmailBannerBinder.Builder applyExtraHeaders(@NonNull ReadEmailBannerBinder.Builder builder) {
        // Every stored header goes onto the builder.
        for (Map.Entry<String, List<String>> header : bannerParams.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }

        return builder;
    }

    private boolean hasReadEmailBanner() {
        return bannersAdapter != null;
    }

    /**
     * Top banner: placed full width in bannerContainer; clicks are tracked as body ads.
     */
    private class TopBannerCallback implements ReadEmailAdAdapter.Callback {

        @Override
        public BannerSource<BannersAdapter.BannerHolder> getBanners() {
            return new BannerSource<BannersAdapter.BannerHolder>() {
                @Override
                public void onItemClick(BannersAdapter.BannerHolder holder) {
                    onAdsClick(((BannersAdapter.NativeAdHolder) holder));
                }
            };
        }

        @Override
        public boolean canShow() {
            return isAdded();
        }

        @Override
        public void onLoaderReady(BannerLoader loader) {
            scrollRegistry.register(ScrollRegistry.Position.TOP_AD_BLOCK,
                    new BannerRectProvider(getContext(), Advertising.Location.MSG_BODY, loader));
        }

        @Override
        public void putHolder(ReadEmailAdAdapter.BannerType type, BannersAdapter.NativeAdHolder holder) {

        }

        @Override
        public void showHolder(BannersAdapter.NativeAdHolder holder) {
            bannerContainer.removeAllViews();
            holder.rootContainer.setLayoutParams(createLayoutParams());
            bannerContainer.addView(holder.rootContainer);
            bannerContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void reload() {
            bannerContainer.removeAllViews();
        }

        private ViewGroup.LayoutParams createLayoutParams() {
            return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Bottom banner: placed as a footer section; clicks are tracked under MESSAGEBELOW.
     */
    private class BottomBannerCallback implements ReadEmailAdAdapter.Callback {

        private final int bottomPadding = getResources().getDimensionPixelSize(R.dimen.bottom_banner_vertical_padding);

        @Override
        public BannerSource<BannersAdapter.BannerHolder> getBanners() {
            return new BannerSource<BannersAdapter.BannerHolder>() {
                @Override
                public void onItemClick(BannersAdapter.BannerHolder holder) {
                    trackAdsOpen(((BannersAdapter.NativeAdHolder) holder), Advertising.Location.MESSAGEBELOW);
                }
            };
        }

        @Override
        public boolean canShow() {
            return isAdded();
        }

        @Override
        public void onLoaderReady(BannerLoader loader) {
            scrollRegistry.register(ScrollRegistry.Position.BOTTOM_AD_BLOCK,
                    new ReadEmailBannerAdapter(getContext(), Advertising.Location.MESSAGEBELOW, loader));
        }

        @Override
        public void putHolder(ReadEmailAdAdapter.BannerType type, BannersAdapter.NativeAdHolder holder) {
            // Default banners get the divider on top; big banners get a transparent background.
            if (type == ReadEmailAdAdapter.BannerType.DEFAULT_BANNER) {
                ((MailsBannerView) holder.rootContainer.findViewById(R.id.item_view_base_internal))
                        .setDividerAlignment(AbstractMailsItemView.DividerAlignment.TOP);
            } else if (type == ReadEmailAdAdapter.BannerType.BIG_GOOGLE_BANNER
                    || type == ReadEmailAdAdapter.BannerType.BIG_FACEBOOK_BANNER
                    || type == ReadEmailAdAdapter.BannerType.BIG_RB_BANNER) {
                holder.rootContainer.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
            }
        }

        @Override
        public void showHolder(BannersAdapter.NativeAdHolder holder) {
            footerState.showSection(holder.rootContainer, FooterSections.BOTTOM_AD_BAR);
            footerState.setBottomPadding(getAdsFooterHeight());
        }

        @Override
        public void reload() {
            footerState.hideSection(FooterSections.BOTTOM_AD_BAR);
        }
    }

    /**
     * The toolbar may hide when the fragment is inactive or away from both ends, e.g. min height
     * 56 and scroll 30 is near the top; max 2000 and scroll 1960 is near the bottom (1944 < 1960).
     */
    private class ToolbarScrollState implements ToolbarHidePolicy {

        @Override
        public boolean canHide() {
            return !isActiveFragment() || (!isNearTop() && !isNearBottom());
        }

        public boolean isNearTop() {
            return messageContainer.getScrollContainerY() < getToolbarMinHeight(messageContainer.getContext());
        }

        public boolean isNearBottom() {
            return (messageContainer.getMaxScrollContainerY() - getToolbarMinHeight(messageContainer.getContext()))
                    < messageContainer.getScrollContainerY();
        }

        private int getToolbarMinHeight(Context context) {
            return context.getResources().getDimensionPixelSize(R.dimen.toolbar_min_height);
        }
    }

    /**
     * What to do with a saved file: nothing, share it or open it; NONE returns null, so
     * startSafely skips it.
     */
    private enum ActionOnAttach {
        NONE {
            @Override
            Intent perform(AttachIntentFactory factory, File attach) {
                return null;
            }
        },
        SHARE {
            @Override
            Intent perform(AttachIntentFactory factory, File attach) {
                return factory.createShareIntent(attach);
            }
        },
        OPEN {
            @Override
            Intent perform(AttachIntentFactory factory, File attach) {
                return factory.createOpenIntent(attach);
            }
        };

        abstract Intent perform(AttachIntentFactory factory, File attach);
    }

    /**
     * Saves one attachment and then runs its action on the first saved file.
     */
    private static class SaveAttachEvent extends SaveAllAttachesEvent<MailViewFragment> {

        private static final long serialVersionUID = -1956297044501022950L;

        private ActionOnAttach mAction = ActionOnAttach.NONE;
        private String mMimeType;

        public SaveAttachEvent(MailViewFragment target, AttachInformation attachInformation, String messageId, String account, String destPath) {
            super(target, Collections.singletonList(attachInformation), messageId, account, destPath);
            mMimeType = attachInformation.getContentType();
        }

        public void setAction(ActionOnAttach action) {
            mAction = action;
        }

        @Override
        public void onSuccessComplete(@NonNull MailViewFragment callHandler, String requestKey, Map<String, File> resultMap) {
            final File attach = getFirstFile(resultMap);
            AttachIntentFactory factory = new AttachIntentFactory(callHandler.getActivity(), mMimeType);
            callHandler.startSafely(mAction.perform(factory, attach));
        }

        private File getFirstFile(Map<String, File> resultMap) {
            // The single attachment's file is the first value of the result map.
            return resultMap.values().iterator().next();
        }
    }

    /**
     * Downloads a body image and runs the action with an image MIME type.
     */
    private static class LoadBodyImageEvent extends LoadImageEvent<MailViewFragment> {

        private static final long serialVersionUID = 858991321681457914L;

        private ActionOnAttach mAction = ActionOnAttach.NONE;

        LoadBodyImageEvent(MailViewFragment target, String imageBaseUrl, String destinationPath) {
            super(target, target.getHeaderInfo().getAccountName(), imageBaseUrl, destinationPath);
        }

        void setAction(ActionOnAttach action) {
            mAction = action;
        }

        @Override
        void onSuccess(MailViewFragment callHandler, String requestKey, File imageFile) {
            AttachIntentFactory factory = new AttachIntentFactory(callHandler.getActivity(), "image/*");
            callHandler.startSafely(mAction.perform(factory, imageFile));
        }
    }

    private static class ShowAttachDialogEvent extends FragmentAccessEvent<MailViewFragment, EmptyCallHandler> {

        private static final long serialVersionUID = -3284947406300668210L;

        private final AttachInformation mAttachInformation;

        ShowAttachDialogEvent(MailViewFragment callHandler, AttachInformation attachInformation) {
            super(callHandler);
            mAttachInformation = attachInformation;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // Items and actions share indices: save, save to, share, open, then cloud save when
            // the extra item is added.
            final String[] items = buildItems(getOwnerOrThrow(), getDataManagerOrThrow());
            final Runnable[] actions = buildActions(getOwnerOrThrow());
            final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getOwnerOrThrow().getActivity());
            dialogBuilder.setTitle(mAttachInformation.getFullName());
            dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    actions[which].run();
                }
            });
            dialogBuilder.show();
            onEventComplete();
        }

        private String[] buildItems(MailViewFragment callHandler, DataManager dataManager) {
            // The cloud item is added only when the build check passes, cloud save is supported
            // and the item is a plain Attach.
            List<String> dialogItems;
            dialogItems = new ArrayList<String>(
                    Arrays.asList(
                            callHandler.getString(R.string.save),
                            callHandler.getString(R.string.save_to),
                            callHandler.getString(R.string.share_title),
                            callHandler.getString(R.string.open_in_title)
                    )
            );

            if (isMailRuBuild() && dataManager.getMailboxContext().isFeatureSupported(MailFeature.SAVE_TO_CLOUD) && (mAttachInformation instanceof Attach)) {
                int itemCount = 1;
                Resources resources = callHandler.getResources();
                String saveToCloudTitle = resources.getQuantityString(R.plurals.save_attachments_to_cloud, itemCount);
                dialogItems.add(saveToCloudTitle);
            }
            return dialogItems.toArray(new String[dialogItems.size()]);
        }

        private Runnable[] buildActions(final MailViewFragment callHandler) {
            return new Runnable[]{
                    new Runnable() {
                        @Override
                        public void run() {
                            String downloadDir = AttachStorage.getInstance(callHandler.getContext()).getStorageDirectory().getAbsolutePath();
                            callHandler.postEvent(new SaveAttachEvent(callHandler, mAttachInformation, callHandler.messageContent.getId(), callHandler.account, downloadDir));
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            callHandler.attachSaveDispatcher.setAttachTarget(mAttachInformation);
                            callHandler.openFileBrowser();
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            SaveAttachEvent saveTask = new SaveAttachEvent(callHandler, mAttachInformation, callHandler.messageContent.getId(), callHandler.messageContent.getFrom(), null);
                            saveTask.setAction(ActionOnAttach.SHARE);
                            callHandler.postEvent(saveTask);
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            SaveAttachEvent saveTask = new SaveAttachEvent(callHandler, mAttachInformation, callHandler.messageContent.getId(), callHandler.messageContent.getFrom(), null);
                            saveTask.setAction(ActionOnAttach.OPEN);
                            callHandler.postEvent(saveTask);
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            callHandler.saveAttachToCloud((Attach) mAttachInformation);
                        }
                    }
            };
        }

        // Compares the build flavor against the one that offers cloud saving
        private static boolean isMailRuBuild() {
            return "my_com".equals("mail_ru");
        }


        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull MailViewFragment target) {
            return new EmptyCallHandler();
        }
    }

    /**
     * Holds a flag opposite to the value given; its text is always "banner".
     */
    static class BannerTextHolder {

        private final boolean flagged;

        BannerTextHolder(Boolean hidden) {
            flagged = !hidden;
        }

        public String consumeText(String originTitle) {
            return "banner";
        }

        public boolean isFlagged() {
            return flagged;
        }
    }

    /**
     * Screen states. apply runs on entry; the other methods handle lifecycle for the current state
     * and are overridden where a state needs different behavior.
     */
    public enum State {
        INITIALIZATION_STARTED {
            @Override
            void apply(MailViewFragment fragment) {

            }
        },
        INITIALIZATION_FINISHED {
            @Override
            void apply(MailViewFragment fragment) {
                fragment.hideProtectedFolderMessage();
            }

            @Override
            public void onViewCreated(MailViewFragment fragment) {
                super.onViewCreated(fragment);
                if (fragment.pendingState == null && fragment.messageContent == null) {
                    fragment.loadMessage(false);
                    fragment.setActionButtonsEnabled(fragment.headerInfo.isComparableWithMailMessage());
                }
            }
        },
        /**
         * After initialization fails, lifecycle calls and requested states only log.
         */
        INITIALIZATION_ERROR {
            @Override
            void apply(MailViewFragment fragment) {

            }

            @Override
            public void onViewCreated(MailViewFragment fragment) {
                LOG.d("INITIALIZATION_ERROR, onViewCreated");
            }

            @Override
            public void onPause(MailViewFragment fragment) {
                LOG.d("INITIALIZATION_ERROR, onPause");
            }

            @Override
            public void onResume(MailViewFragment fragment) {
                LOG.d("INITIALIZATION_ERROR, onResume");
            }

            @Override
            public void applyPendingState(MailViewFragment fragment, MailViewFragment.State state) {
                LOG.d("INITIALIZATION_ERROR, applyPendingState");
            }
        },
        LOADING_CONTENT {
            @Override
            void apply(MailViewFragment fragment) {
                fragment.hideProtectedFolderMessage();
                fragment.showLoadingState();
            }
        },
        LOADED_CONTENT_OK {
            @Override
            void apply(MailViewFragment fragment) {
                fragment.showLoadingState();
                if (fragment.messageContent != null && !fragment.messageContent.getId().equals(fragment.headerInfo.getMailMessageId())) {
                    fragment.messageContent = null;
                }
                if (fragment.shouldShowDkimWarning()) {
                    fragment.showUnverifiedSenderWarning();
                }
                fragment.updateCategoryPlate();
                fragment.hideProtectedFolderMessage();
                fragment.onMessageLoaded();
                fragment.applyUnsubscribe();
                fragment.postEventDetached(new CheckEmailInSystemContactsEvent(fragment), new SingleDetach.True());
                fragment.actionBarController.setMessageId(fragment.headerInfo.getMailMessageId());
                fragment.toggleButton.setEnabled(true);
                fragment.loadSmartReply();
                fragment.applyState(RENDERED);
            }
        },
        RENDERED {
            @Override
            void apply(MailViewFragment fragment) {

            }
        },
        LOAD_ERROR {
            @Override
            void apply(MailViewFragment fragment) {
                fragment.showLoadError(fragment.retryPossible);
            }
        },
        ACCESS_DENIED {
            @Override
            void apply(MailViewFragment fragment) {
                fragment.showProtectedFolderMessage();
            }
        };
        abstract void apply(MailViewFragment fragment);

        public void onViewCreated(MailViewFragment fragment) {
            // Reloads the header, watches money attachments and re-enters the loaded state when
            // content survived; also clears the notification when read.
            fragment.reloadHeaderInfo();
            fragment.dataManager.registerObserver(fragment.moneyAttachObserver);
            if (fragment.messageContent != null) {
                fragment.requestState(LOADED_CONTENT_OK);
            }
            fragment.clearNotificationIfRead();
        }

        public void onPause(MailViewFragment fragment) {
            // Pauses the WebView.
            fragment.webView.onPause();
        }

        public void onResume(MailViewFragment fragment) {
            // Every resume rechecks folder access and the toolbar; the WebView resumes only when
            // content exists.
            fragment.requestFolderPassword();
            fragment.initToolbar();
            if (fragment.messageContent != null) {
                fragment.webView.onResume();
            }
            fragment.actionBarController.updateState();
        }

        public void applyPendingState(MailViewFragment fragment, MailViewFragment.State state) {
            // Applied now when resumed, otherwise kept until onResume.
            if (fragment.isResumed()) {
                fragment.applyState(state);
            } else {
                fragment.pendingState = state;
            }
        }
    }

    private static class FolderPasswordCheck extends FragmentAccessEvent<MailViewFragment, EmptyCallHandler> {
        private final long mFolderId;

        protected FolderPasswordCheck(MailViewFragment callHandler, long folderId) {
            super(callHandler);
            mFolderId = folderId;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            try {
                new ActionBuilderImpl<>(getOwnerOrThrow().getActivity(), getDataManagerOrThrow())
                        .withoutPinAccessCheck().withoutAuthorizedAccessCheck()
                        .withFolderAccessCheck(mFolderId)
                        .performChecks();
                onEventComplete();
            } catch (DataManagerAccess.DataManagerNotReadyException nre) {
                throw nre;
            } catch (AccessibilityException ae) {
                getOwnerOrThrow().requestState(State.ACCESS_DENIED);
                onEventComplete();
            }
        }

        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull MailViewFragment target) {
            return new EmptyCallHandler();
        }
    }

    static class LoadGoogleAdsEvent extends FragmentAccessEvent<MailViewFragment, EmptyCallHandler> implements AdsManager.AdsLoadListener {

        private static final long serialVersionUID = -3633705376646411478L;
        private final String mParticipants;

        LoadGoogleAdsEvent(MailViewFragment callHandler, String participants) {
            super(callHandler);
            mParticipants = participants;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            BannersAdvertisingContentInfo info = new BannersAdvertisingContentInfo(Advertising.Location.MESSAGE).withParticipants(mParticipants);
            getDataManagerOrThrow()
                    .getAdsManager()
                    .refresh(info)
                    .withSingleCommandCompleteListener(this)
                    .withoutPinAccessCheck()
                    .withoutDataManagerCheck()
                    .withoutAuthorizedAccessCheck()
                    .withoutAllFoldersAccessCheck()
                    .load();
            onEventComplete();
        }

        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull MailViewFragment target) {
            return new EmptyCallHandler();
        }

        @Override
        public void onSuccess(AdvertisingContent<?> result) {
            MailViewFragment fragment = getOwner();
            if (fragment != null && fragment.isAdded()) {
                fragment.loadAdsParameters((BannersContent) result);
            }
        }

        @Override
        public void onError() {

        }
    }

    private static class OpenFileBrowserEvent
            extends WriteExternalStoragePermissionCheckEvent<MailViewFragment, EmptyCallHandler> {

        private static final long serialVersionUID = -7373053558497504154L;

        OpenFileBrowserEvent(MailViewFragment callHandler) {
            super(callHandler);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            super.access(holder);
            MailViewFragment fragment = getOwnerOrThrow();
            Intent intent = new Intent(fragment.getActivity(), MailFileBrowserActivity.class);
            intent.putExtra("extra_only_folder", true);
            fragment.startActivityForCode(intent, RequestCode.SAVE_ATTACHMENT);
            fragment.getActivity().overridePendingTransition(R.anim.open_up_activity, R.anim.close_up_activity);
            onEventComplete();
        }

        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull MailViewFragment target) {
            return new EmptyCallHandler();
        }
    }

    private static class CheckEmailInSystemContactsEvent extends FragmentAccessEvent<MailViewFragment, DataManager.CheckEmailInAddressBookListener> {

        private static final long serialVersionUID = 7225124376663981031L;

        protected CheckEmailInSystemContactsEvent(MailViewFragment target) {
            super(target);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            MailViewFragment fragment = getOwnerOrThrow();
            if (fragment.getMessageContent() != null) {
                getDataManagerOrThrow().checkEmailInSystemAddressBook(fragment.getMessageContent().getFrom(), this);
            } else {
                onEventComplete();
            }
        }

        @NonNull
        @Override
        protected DataManager.CheckEmailInAddressBookListener getCallHandler(@NonNull final MailViewFragment target) {
            return new DataManager.CheckEmailInAddressBookListener() {
                @Override
                public void onCompleted(boolean isContactPresent) {
                    if (target.addContactPending == isContactPresent) {
                        target.addContactPending = !isContactPresent;
                        target.applyUnsubscribe();
                    }

                }
            };
        }

    }

    // Forwards every scroll of the message container to the banners adapter.
    private static class ContainerScrollListener implements ScrollRegistry.OnScrollListener {

        @NonNull
        private ReadEmailBannerBinder.BannerCallback scrollCallback;

        ContainerScrollListener(@NonNull ReadEmailBannerBinder.BannerCallback scrollCallback) {
            this.scrollCallback = scrollCallback;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int x, int y) {
            scrollCallback.onContainerScrolled();
            return ScrollRegistry.ListenerState.LISTENING;
        }

    }

    /**
     * Called on every scroll with scroll and max; neither constant deduplicates. Smart reply fires
     * when scroll reaches max minus (footer height − section middle), e.g. max 1600, footer 300,
     * middle 100 gives 1400.
     */
    static enum ScrollAnalyticEvent {
        MESSAGE_VIEW_SCROLL {
            @Override
            public void sendEventIfNeeded(int x, int y, MailViewFragment fragment) {
                if (fragment.analyticsListener != null && fragment.isPositionReached(x, y)) {
                    fragment.analyticsListener.onAnalyticsEvent(AnalyticEvent.MESSAGE_VIEW_SCROLL, fragment.buildMessageParams());
                }
            }
        },
        MESSAGE_VIEW_SMART_REPLY_SHOWN {
            @Override
            public void sendEventIfNeeded(int x, int y, MailViewFragment fragment) {
                if (fragment.analyticsListener != null && fragment.isSmartReplyEnabled() &&
                        fragment.isPositionReached(x, y - (fragment.footerState.getFooterView().getHeight() - fragment.getSmartReplyMiddle()))) {
                    fragment.analyticsListener.onAnalyticsEvent(AnalyticEvent.MESSAGE_VIEW_SMART_REPLY_SHOWN, fragment.buildMessageParams());
                }
            }
        };

        public abstract void sendEventIfNeeded(int x, int y, MailViewFragment f);
    }

    /**
     * Builds the fragment with header and primary flag as arguments; folder 500000 selects
     * SpecialFolderMailViewFragment.
     */
    private static final class MailViewFactory
    {

        private static MailViewFragment createFragment(HeaderInfo mailItem)
        {
            return createFragmentWithArgs(mailItem, false);
        }

        private static MailViewFragment createFragmentWithArgs(HeaderInfo mailItem, boolean isPrimary)
        {
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_mail_header_info", mailItem);
            bundle.putBoolean("extra_is_primary_fragment", isPrimary);
            MailViewFragment fragment = selectFragmentClass(mailItem);
            fragment.setArguments(bundle);
            return fragment;
        }

        private static MailViewFragment selectFragmentClass(HeaderInfo mailItem)
        {
            return mailItem != null && mailItem.getFolderId() == 500000L ? new SpecialFolderMailViewFragment() : new MailViewFragment();
        }
    }

    /**
     * Keeps navigation in the WebView, hands its print adapter to the fragment when a page
     * finishes, and serves "print_logo.png" from assets.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static class PdfPrintWebViewClient extends WebViewClient {

        private final WeakReference<MailViewFragment> fragmentRef;

        private PdfPrintWebViewClient(MailViewFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LOG.d("PdfPrintWebViewClient onPageFinished");
            MailViewFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.setPrintAdapter((view).createPrintDocumentAdapter());
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse res = null;
            // Any URL ending in "print_logo.png" gets the asset; a read failure yields null,
            // leaving the request to the WebView.
            if(url.endsWith("print_logo.png")){
                InputStream inputStream;
                try {
                    // If the fragment is gone, getFragmentContext() returns null and the request
                    // is left to the WebView.
                    Context context = getFragmentContext();
                    if (context == null) {
                        return null;
                    }
                    inputStream = context.getAssets().open("print_logo.png");
                    res = new WebResourceResponse("image/*", "UTF-8", inputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return res;
            } else{
                return super.shouldInterceptRequest(view, url);
            }
        }

        private Context getFragmentContext(){
            MailViewFragment fragment = fragmentRef.get();
            return fragment == null ? null : fragment.getAppContext();
        }

        public void clearFragment() {
            fragmentRef.clear();
        }
    }

    /**
     * Applies one mark operation through the editor factory; a cancelled event is not retried.
     */
    public static class MarkMessageEvent extends FragmentAccessEvent<FilterSettingsFragment, DataManager.OnCompleteListener> {

        private static final long serialVersionUID = -4703733704540668149L;

        private final MarkOperation mMarkMethod;
        private final EditorFactory mFactory;

        public MarkMessageEvent(FilterSettingsFragment owner, MarkOperation method, EditorFactory factory) {
            super(owner);
            mMarkMethod = method;
            mFactory = factory;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            mFactory.edit(getDataManagerOrThrow()).withCompleteListener(this).withAccessCallBack(accessCallBackHolder).mark(mMarkMethod);
        }

        @Override
        public boolean onCancelled() {
            return false;
        }

        @Override
        @NonNull
        protected DataManager.OnCompleteListener getCallHandler(@NonNull FilterSettingsFragment owner) {
            return new EmptyCompleteListener();
        }

    }

    /**
     * Loads the message as formatted HTML and reports start, success, error or folder denial to
     * the owner through pending runnables.
     */
    @LogConfig(logLevel = Level.D, logTag = "GetMessageEvent")
    public static class GetMessageEvent extends TransitionAccessEvent<FilterSettingsFragment, MessageLoadListener, DataManager.OnGetMessageCompleteListener>
    {
        private final static Log log = Log.getLog(GetMessageEvent.class);
        private static final long serialVersionUID = 9074578488588399815L;
        private final HeaderInfo mHeaderInfo;
        private final boolean mShowPasswordDialog;

        public GetMessageEvent(FilterSettingsFragment owner, HeaderInfo headerInfo, boolean showPasswordDialog) {
            super(owner);
            mHeaderInfo = headerInfo;
            mShowPasswordDialog = showPasswordDialog;
        }

        public HeaderInfo getHeaderInfo()
        {
            return mHeaderInfo;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            getDataManagerOrThrow().getMailMessage(accessCallBackHolder, mHeaderInfo, RequestInitiator.MANUAL, this, SelectMailContent.ContentType.FORMATTED_HTML);
            handleAction(new OnGetMessageStartedPending());
        }

        @Override
        public MessageLoadListener getFragmentAsInterface(Fragment fragment)
        {
            return fragment instanceof MessageLoadListener ? (MessageLoadListener) fragment : new EmptyAdsListener();
        }

        @Override
        public boolean onCancelled() {
            return true;
        }

        @Override
        public void onFolderAccessDenied(AccessCallBack callBack, MailBoxFolder folder) {
            if (mShowPasswordDialog) {
                super.onFolderAccessDenied(callBack, folder);
            } else {
                handleAction(new OnFolderAccessDeniedPending());
                setLogicallyComplete(true);
            }
        }

        @Override
        public void handle(DataManager.Call<DataManager.OnGetMessageCompleteListener> call) {
            call.call(createCallbackListener());
        }

        @Override
        @NonNull
        protected DataManager.OnGetMessageCompleteListener getCallHandler(@NonNull FilterSettingsFragment owner) {
            return createCallbackListener();
        }

        private DataManager.OnGetMessageCompleteListener createCallbackListener() {
            return new DataManager.OnGetMessageCompleteListener() {
                @Override
                public void onSuccess(MailMessageContent messageContent, BannersContent topBannersContent, BannersContent bottomBannersContent) {
                    // A result that arrives after the event was completed (folder access
                    // refused) is dropped.
                    if (!isLogicallyComplete()) {
                        handleAction(new OnGetMessageSuccessPending(topBannersContent,bottomBannersContent, messageContent));
                    }
                }

                @Override
                public void onError(boolean retryPossible) {
                    // Same gate as onSuccess.
                    if (!isLogicallyComplete()) {
                        handleAction(new OnGetMessageErrorPending(retryPossible));
                    }
                }
            };
        }

        private class OnGetMessageStartedPending implements SerializableRunnable {

            private static final long serialVersionUID = 2237817037150862987L;

            @Override
            public void run() {
                getFragmentAsInterface(getOwner()).onMessageLoadStarted();
            }
        }

        private class OnGetMessageSuccessPending implements SerializableRunnable {
            private static final long serialVersionUID = -4970961458129144187L;
            private final MailMessageContent mMailMessageContent;
            @Nullable
            private final BannersContent mTopBannersContent;
            @Nullable
            private final BannersContent mBottomBannersContent;
            private transient Command<?, ?> cmd;

            OnGetMessageSuccessPending(@Nullable BannersContent topBannersContent,
                                       @Nullable BannersContent bottomBannersContent, MailMessageContent mailMessageContent)
            {
                mMailMessageContent = mailMessageContent;
                mTopBannersContent = topBannersContent;
                mBottomBannersContent = bottomBannersContent;
            }

            @Override
            public void run()
            {
                // Top banners are dropped without a data manager or when body ads or advertising
                // are off; bottom banners need only advertising.
                MessageLoadListener fragment = getFragmentAsInterface(getOwner());
                CommonDataManager dataManager = getDataManager();
                ConfigurationHolder configurationHolder = Locator.from(getAppContext()).locate(ConfigurationHolder.class);
                BannersContent topBannersContent = (dataManager == null || !configurationHolder.getConfiguration().isMsgBodyAdBlockEnabled()
                        || !BaseSettingsActivity.isAdvertisingEnabled(getAppContext())) ? null : mTopBannersContent;
                BannersContent bottomBannersContent = BaseSettingsActivity.isAdvertisingEnabled(getAppContext()) ? mBottomBannersContent : null;
                fragment.onMessageLoaded(mMailMessageContent, topBannersContent, bottomBannersContent);
                onEventComplete();
            }
        }

        private class OnGetMessageErrorPending implements SerializableRunnable {

            private static final long serialVersionUID = -4970961458129144187L;
            private boolean mIsRetryPossible;

            OnGetMessageErrorPending(boolean isRetryPossible) {
                mIsRetryPossible = isRetryPossible;
            }

            @Override
            public void run() {
                getFragmentAsInterface(getOwner()).onMessageLoadFailed(mIsRetryPossible);
                onEventComplete();
            }
        }

        private class OnFolderAccessDeniedPending implements SerializableRunnable {

            private static final long serialVersionUID = 2828645178678382091L;

            OnFolderAccessDeniedPending() {
            }

            @Override
            public void run() {
                getFragmentAsInterface(getOwner()).onFolderAccessDenied();
            }
        }
    }

    /**
     * Refreshes link attachments of the current content and rebuilds the list on success; errors
     * are ignored.
     */
    private static class LoadAttachLinksEvent extends FragmentAccessEvent<MailViewFragment, DataManager.RefreshAttachLinksListener> {

        protected LoadAttachLinksEvent(MailViewFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            getDataManagerOrThrow().refreshAttachLinks(accessCallBackHolder, getOwnerOrThrow().getMessageContent(), this);
        }

        @NonNull
        @Override
        protected DataManager.RefreshAttachLinksListener getCallHandler(@NonNull final MailViewFragment fragment) {
            return new DataManager.RefreshAttachLinksListener() {
                @Override
                public void onSuccess(List<AttachLink> linkAttaches) {
                    fragment.setLinkAttaches(linkAttaches);
                    fragment.updateAttachesList();
                }

                @Override
                public void onError() {

                }
            };
        }
    }
}
