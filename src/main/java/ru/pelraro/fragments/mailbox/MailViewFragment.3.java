/*
 * Shows one mail message: a header view (from/to, date, flag and read toggles, attachments, retry
 * and access-denied blocks, an ad block) is inflated separately and set as the header of a
 * MailMessageContainer whose MailWebView renders the body. One ScrollRegistry is handed to the
 * container as its scroll listener, and the content-analytics, toolbar and banner listeners are
 * registered on it by Position. The `state` field receives the lifecycle callbacks, and
 * `pendingState` holds a state that is applied on the next onResume. `headerInfo` must already
 * hold a value before createView runs, because the view tag is built from its message id.
 * View-time, ad-session and ad-view pause/resume tracking follow the fragment lifecycle, and
 * onDestroyView detaches and destroys the web view.
 */
package ru.pelraro.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.my.mail.R;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;
import com.nobu_games.android.view.web.ScrollRegistry.ListenerState;
import com.nobu_games.android.view.web.ScrollRegistry.OnScrollListener;
import com.nobu_games.android.view.web.ScrollRegistry.Position;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.AnalyticsTracker2;
import ru.pelraro.analytics.DetachedContext;
import ru.pelraro.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.fragments.adapter.AdsBannersAdapter;
import ru.pelraro.fragments.adapter.AttachmentsAdapter;
import ru.pelraro.fragments.adapter.BannerLoader;
import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.fragments.adapter.MailHeaderAdapter;
import ru.pelraro.fragments.view.BubblePopupWindow;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.event.LoadHeaderInfoEvent;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.ActionBarController;
import ru.pelraro.ui.ToolbarHost;
import ru.pelraro.uikit.animation.ToolbarAnimator;
import ru.pelraro.uikit.dialog.PopupDialog;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.util.push.NotificationHandler;
import ru.pelraro.utils.actions.ItemAction;

/**
 * The fragment is the callback target for the header adapter, attachments adapter, footer tracker,
 * JS bridges, popup and header-info events, so those components report back through the interfaces
 * listed here.
 */
@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks,
        MailWebView.ActionModeListener, MailHeaderAdapter.Listener, AttachmentsAdapter.Listener,
        LoadSmartReplyEvent.SmartReplyCallback, MailFooterState.Listener, MailViewHost, FooterSectionsTracker.Listener,
        MailActionsListener, MessageContentListener, EditModeCallbacks, BubblePopupWindow.Callback,
        LoadHeaderInfoEvent.Receiver {

	private static final Log LOG = Log.getLog(MailViewFragment.class);

	/**
	 * Bundle keys that readArguments reads: the parcelable header and a flag that marks the
	 * primary fragment.
	 */
	private static final String EXTRA_MAIL_HEADER = "extra_mail_header_info";
	private static final String EXTRA_IS_PRIMARY_FRAGMENT = "extra_is_primary_fragment";

	private ImageLoaderController imageLoaderController;

	private HeaderInfo headerInfo;

    /**
     * Can only go from false to true in readArguments, and it gates appendScriptIfNeeded, so a
     * non-primary fragment never gets the script appended.
     */
    private boolean isMessageRendered = false;

    private ViewDelegate viewDelegate;
    private ActionBarController actionBarController;
    @Nullable
	private AnalyticsEventListener analyticsListener;
    private PopupDialog dialog;
    private ToolbarAnimator dialogHost;

    private LinearLayout attachesLayout;
	private CommonDataManager dataManager;
    private ViewGroup attachContainer;
    private FooterSectionsTracker<FooterSections> footerState;
	private AttachClickHolder attachClickHolder2;

    private ToolbarAnimator.VisibilityListener adsListener;
    private ViewGroup bannerContainer;
    private LinearLayout bottomContainer;
    private CheckableImageView checkView;
    private TextView attachCountLabel;
    private MailMessageContainer messageContainer;
    private MailWebView webView;
    private View addContactView;
    private View progressBar;
    private View attachCounterView;
    private View retryBlock;
    private View retryButton;
    private View accessDeniedBlock;
    private View unableToLoadMessageView;
    private TextView fromView;
    private TextView dateView;
    private ToggleButton toggleButton;
    private CheckableImageView checkedImageView;
    private View showImagesView;

    private AdsBannersAdapter bannersAdapter;


    /**
     * Starts as INITIALIZATION_STARTED and moves to INITIALIZATION_FINISHED at the end of
     * createView; it also receives the onViewCreated, onPause and onResume hooks.
     */
    private State state = State.INITIALIZATION_STARTED;
    /**
     * A state waiting for the next onResume, which applies it and resets this to null;
     * onLoadFailed clears it so that a queued state cannot replace the error state.
     */
    private State pendingState = null;
    /**
     * Shared scroll dispatcher: the message container reports scrolls to it, and each registered
     * listener stays subscribed while it returns LISTENING.
     */
    private ScrollRegistry scrollRegistry = new ScrollRegistry();
    /**
     * Measures how long the message was viewed, from startViewTimer until reportViewTime reads it.
     */
    private ViewTimeTracker actionHelper = new ViewTimeTracker();
    private RecyclerView recyclerView;
    private AttachmentsAdapter adapter;
    private AdsSessionTracker adsSession = new AdsSessionTracker();
    private AdBannerHolder adContainer;
    private boolean retryPossible;
    private String accountName;

    /**
     * Both click listeners reload the message and differ only in the flag they pass to
     * loadMessage.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadMessage(false);
        }
    };
    private View.OnClickListener enterPasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadMessage(true);
        }
    };

	/**
	 * Requires headerInfo to be non-null, since its message id is dereferenced for the view tag
	 * before anything else. Views are found in the separately inflated header (attachContainer),
	 * not in the fragment root.
	 */
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LOG.d(System.currentTimeMillis() + " onCreateView start");
		View view = inflater.inflate(getLayoutId(), container, false);
        // The int hashCode of the message id is widened to long for the item-id tag, so a hash of
        // -5 becomes the tag -5L.
        view.setTag(R.id.tag_item_id, (long) headerInfo.getMailMessageId().hashCode());
		// Inflated without a parent; it is attached later as the container header through
		// setHeader.
		attachContainer = (ViewGroup) inflater.inflate(R.layout.mailview_header, null);
		attachesLayout = (LinearLayout) attachContainer.findViewById(R.id.notice_container);

		addContactView = inflater.inflate(R.layout.mailview_toggle_view, null);
		messageContainer = (MailMessageContainer) view.findViewById(R.id.mailbox_mailmessage_content_view);
        messageContainer.setScrollListener(scrollRegistry);
		messageContainer.setNeedDrawBody(true);
        showImagesView = attachContainer.findViewById(R.id.show_images_layout);
        showImagesView.setVisibility(View.GONE);
        showImagesView.setOnClickListener(showImagesButtonListener);

        webView = messageContainer.getWebView();
        // The JS bridges are added before setupWebView so that they are present when the page
        // script first runs.
        webView.addJavascriptInterface(new MessageRenderJsBridge(this), "MessageRenderJsBridge");
        webView.addJavascriptInterface(new SubmitHandlerJsBridge(this, getAppContext()), "SubmitHandlerJsBridge");
		webView.addActionModeListener(this);
        // The activity becomes a second action-mode listener only when it implements the
        // interface; otherwise only this fragment listens.
        MailWebView.ActionModeListener actionModeListener = getActivity() instanceof MailWebView.ActionModeListener ? (MailWebView.ActionModeListener) getActivity() : null;
		if (actionModeListener != null) {
            webView.addActionModeListener(actionModeListener);
		}
        webView.setVisibility(View.INVISIBLE);
        setupWebView();
		messageContainer.setHeader(attachContainer);
        // Has no effect while actionBarController is still null, because updateHeaderPadding
        // checks for it.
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
		fromView = (TextView) attachContainer.findViewById(R.id.mailbox_mailmessage_content_theme);
        dateView = (TextView) attachContainer.findViewById(R.id.mailbox_mailmessage_content_date);

        checkedImageView = (CheckableImageView) attachContainer.findViewById(R.id.mailbox_mailmessage_content_flagged);
        checkedImageView.setImageDrawable(createFlagDrawable(getResources()));
        checkedImageView.setOnClickListener(new FlagToggleListener());

        checkView = (CheckableImageView) attachContainer.findViewById(R.id.mailbox_mailmessage_content_readed);
        checkView.setImageDrawable(createReadDrawable(getResources()));
        checkView.setOnClickListener(new BottomActionClickListener());

        toggleButton = (ToggleButton) addContactView.findViewById(R.id.toggle_btn);
        toggleButton.setEnabled(false);

        // Must run after toggleButton is found, since it measures text with the button's paint and
        // padding.
        updateToggleWidth();

        bottomContainer = (LinearLayout) attachContainer.findViewById(R.id.from_to_layout);
		// Subclasses can swap the from/to layout by overriding getFromToLayoutId; it is attached
		// straight into bottomContainer.
		inflater.inflate(getFromToLayoutId(), bottomContainer, true);

        bannerContainer = (ViewGroup) attachContainer.findViewById(R.id.read_msg_ad_block);


		// The header is bound with the false flag here; onMessageLoaded binds it again with true
		// once the content arrives.
		bindHeaderInfo(headerInfo, false);
        recyclerView = (RecyclerView) attachContainer.findViewById(R.id.attachments_gallery);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);

        if (isMessageLoaderActive()) {
	        initMessageLoader();
        }

		LOG.d(System.currentTimeMillis() + " onCreateView finish");
        // Only the initial state advances, so a view recreated in another state keeps that state.
        if (state == State.INITIALIZATION_STARTED) {
            applyState(State.INITIALIZATION_FINISHED);
        }
        footerState = new FooterSectionsTracker<>(getActivity(), this);
        // Content analytics listen at the MESSAGE_SHOWED position; the toolbar listener is
        // registered separately in initToolbar.
        scrollRegistry.register(Position.MESSAGE_SHOWED, new ContentScrollListener());
        initAdView();
		return view;
	}

    /**
     * StateListDrawable uses the first added state set that matches, so the order matters:
     * checked+enabled, then checked, then enabled, then the wildcard. For example, a checked but
     * disabled view fails the first set (no enabled) and takes the second, disabled tint. Each
     * icon is mutated before tinting so that the four tints do not change one another through
     * shared drawable state.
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
     * Built the same way as createReadDrawable but with the flag icons and colours; the four
     * states are added in the same order for the same first-match reason.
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

	/**
	 * The pending state is dropped before the error is applied, so a later onResume cannot
	 * override INITIALIZATION_ERROR.
	 */
	@Override
	protected void onLoadFailed() {
		super.onLoadFailed();
		pendingState = null;
		applyState(State.INITIALIZATION_ERROR);
	}


    /**
     * Only the top padding changes, taken from the action bar controller for the given toolbar
     * visibility; the web view is then re-laid out so the body shifts with the header. It does
     * nothing until both the header and the controller exist.
     */
    public void updateHeaderPadding(boolean isToolbarVisible) {
        if (attachContainer != null && actionBarController != null) {
            int paddingTop =  actionBarController.getTopPadding(isToolbarVisible);
            attachContainer.setPadding(attachContainer.getPaddingLeft(), paddingTop,
                    attachContainer.getPaddingRight(), attachContainer.getPaddingBottom());
            webView.requestLayout();
        }
    }

    /**
     * Created lazily, and the same instance is returned on every later call.
     */
    ToolbarAnimator.VisibilityListener getAdsListener() {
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
        // Width is both paddings plus the wider upper-case label. For example, paddings of 8 and 8
        // with labels measuring 40.5 and 55.7 px give 71.7, which the int cast truncates to 71.
        int width = (int) (toggleButton.getPaddingLeft() + toggleButton.getPaddingRight() +
                Math.max(toggleButton.getPaint().measureText(getString(R.string.mailbox_hide).toUpperCase()),
                        toggleButton.getPaint().measureText(getString(R.string.mailbox_show).toUpperCase())));

        addContactView.setMinimumWidth(width);
    }


    /**
     * The initial scale of 1 together with the wide viewport and overview mode makes the page load
     * fitted to the screen. Pinch zoom stays on while the on-screen zoom buttons are hidden, and
     * the cache is bypassed on every load.
     */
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


    /**
     * The state hook runs before the superclass's onViewCreated.
     */
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        state.onViewCreated(this);
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Guarded because webView is nulled in onDestroyView.
	 */
	public void finishActionMode() {
		if (webView != null) {
			webView.finishActionMode();
		}
	}

	/**
	 * Clears the notification only when the action bar controller reports that this message id is
	 * currently open.
	 */
	protected void clearNotificationIfRead() {
		String mailId = headerInfo == null ? null : headerInfo.getMailMessageId();
		if (mailId != null && actionBarController != null && actionBarController.isMessageOpened(mailId)) {
            clearNotification2();
		}
	}


	/**
	 * Builds clear parameters for the header's account with this single message id; it does
	 * nothing when there is no header or id.
	 */
	public void clearNotification2() {
		String mailId = headerInfo == null ? null : headerInfo.getMailMessageId();
		if (mailId != null) {
			ClearNotificationParams params = new ClearNotificationParams.Builder(headerInfo.getAccountName())
					.setMessageIds(new String[]{ headerInfo.getMailMessageId() })
					.build();
			NotificationHandler.from(getActivity()).clearNotification(params);
		}
	}

	/**
	 * A missing header argument keeps any headerInfo already set, and null arguments are only
	 * logged, so headerInfo can stay null.
	 */
	private void readArguments() {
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

	/**
	 * Marks the start of the view time that reportViewTime later sends.
	 */
	public void startViewTimer() {
		actionHelper.start();
	}

	/**
	 * Sends leave analytics only when the timer was started, so calling this without
	 * startViewTimer sends nothing.
	 */
	public void reportViewTime() {
		if (actionHelper.isStarted()) {
			sendLeaveAnalytics(actionHelper.getViewTime());
		}
	}

	/**
	 * The stats map carries only the action, while the CRM map adds the message id, account and
	 * view time; LinkedHashMap keeps that insertion order. When the fragment is not added, a
	 * DetachedContext is used and no event is sent.
	 */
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
			AnalyticsTracker2 tracker = AnalyticsTracker.getTracker(context);
            tracker.sendStatsEvent("Message_Action", paramsStats);
            tracker.sendCrmEvent("Message_Action", paramsCrm);
		}
	}

	/**
	 * Ads are synced before the ad view is paused, and both are skipped when no ad container
	 * exists.
	 */
	@Override
    @SuppressLint("NewApi")
	public void onPause() {
		super.onPause();
        state.onPause(this);
        getActivity().overridePendingTransition(0, R.anim.fade_out);
        if (adContainer != null) {
            syncAds();
            adContainer.getAdView().pause();
        }
	}

    private void syncAds() {
        MailApplication application = (MailApplication) getAppContext();
        application.getDataManager().getAdsManager().tracker(Advertising.Location.MESSAGE).requestSync();
    }

    /**
     * The state hook runs before super.onResume; any pending state is applied once and then
     * cleared. The ad session is started again on each resume.
     */
    @Override
    @SuppressLint("NewApi")
	public void onResume() {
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

    /**
     * Needs headerInfo for the folder id.
     */
    protected void requestFolderPassword() {
        executeEvent(new FolderPasswordCheck(this, headerInfo.getFolderId()));
    }

    /**
     * Returns early before the activity or the message container exists. The activity is cast to
     * ToolbarHost, so it must implement that interface. A tap on the message shows the toolbar
     * through the same animator that is given to the container.
     */
    public void initToolbar() {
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

    /**
     * The dialog is nulled after dismissal, so a second call does nothing.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * The image loader controller is released here, after the view is gone; the banners adapter
     * may never have been created, hence the check.
     */
    @Override
	public void onDestroy() {
		super.onDestroy();

        LOG.d("onDestroy");
        imageLoaderController.release();
		if (bannersAdapter != null) {
			bannersAdapter.release();
		}
	}

	/**
	 * The dialog is dismissed and the attach observer unregistered before the web view is removed
	 * from its parent and destroyed. webView is then nulled, so later calls such as
	 * finishActionMode skip it.
	 */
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
		super.onDestroyView();
	}

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Returns early when no content has arrived or the view does not exist yet (fromView is null).
     * The header is rebound from the loaded content before the attachments and the script, the
     * options menu is rebuilt, and the body-loaded notification comes last.
     */
    private void onMessageLoaded() {
        if (messageContent == null || fromView == null) return;
        LOG.d("loaded messageContent = " + messageContent.getId());

        bindHeaderInfo(createHeaderInfo(messageContent), true);

        bindAttachments();

        appendScriptIfNeeded();
        getActivity().invalidateOptionsMenu();
        notifyBodyLoaded();
    }

	/**
	 * Only the active fragment reports the body to the data manager, so neighbouring fragments
	 * holding loaded content do not report it.
	 */
	public void notifyBodyLoaded() {
		if (isActiveFragment() && messageContent != null) {
			dataManager.onEmailBodyLoaded(messageContent);
		}
	}

    /**
     * Scroll position is the container's scroll Y plus the web view's top; for example, 300 + 120
     * gives 420, which is sent together with the container's maximum scroll Y as the content
     * height. It always returns LISTENING, so it is never dropped.
     */
    private class ContentScrollListener implements OnScrollListener {

        @Override
        public ListenerState onScrolled(MailMessageContainer scrollingWebView, int webViewLeft, int webViewTop) {
            if (analyticsListener != null) {
                int scrolledTo = messageContainer.getScrollContainerY() + webViewTop;
                int contentHeight = scrollingWebView.getMaxScrollContainerY();
                sendScrollAnalytics(scrolledTo, contentHeight);
            }
            return ListenerState.LISTENING;
        }
    }

    /**
     * Unsubscribe handling and the banner refresh run before the checks, so they happen even when
     * no event is sent. The event is skipped when the fragment is detached or when the top banner
     * is not visible.
     */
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
        AnalyticsTracker.getTracker(context).sendStatsEvent("ads_readmsg_View", params);
    }

    /**
     * Appends the script to the formatted body only for the primary fragment and only once content
     * exists.
     */
    public void appendScriptIfNeeded() {
        if (isMessageRendered && messageContent != null) {
            executeEvent(new AppendScriptToMessageEvent(this, messageContent.getFormattedBodyHtml()));
        }
    }

    /**
     * Passes each banner's on-screen rectangle to the footer tracker so that footer sections can
     * see banner visibility.
     */
    private class ReadEmailBannerAdapter extends BannerVisibilityListener {

        ReadEmailBannerAdapter(Context appContext, Advertising.Location location, BannerLoader loader) {
            super(appContext, location, loader);
        }

        @Override
        void applyScroll(BannersAdapter.BannerHolder holder, RectF position) {
            footerState.trackView(holder.itemView, position);
        }
    }

    /**
     * Forwards every container scroll to the banners adapter listener and stays registered.
     */
    private static class BannerScrollListener implements OnScrollListener {
        @NonNull
        private AdsBannersAdapter.ScrollListener listener;

        BannerScrollListener(@NonNull AdsBannersAdapter.ScrollListener listener) {
            this.listener = listener;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int left, int top) {
            listener.onScroll();
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

	/**
	 * Holds the last chosen save target; setting a new one replaces the previous one, and
	 * dispatchSave does nothing when none was set.
	 */
	private class SaveTargetHolder {

        private SaveTarget target;

		void createTextSaver(String userDefinedName) {
            target = new BodyImageCallback(userDefinedName);
		}

		void setAttachTarget(AttachInformation attachInfo) {
            target = new AttachSaveCallback(attachInfo);
		}

		void dispatchSave(String path) {
			if (target != null) {
				target.onPathChosen(path);
			}
		}
	}

	/**
	 * Reads the message id and accountName at the moment the path is chosen, not when the callback
	 * is created.
	 */
	private class AttachSaveCallback implements SaveTarget {

		private final AttachInformation attachInfo;

		AttachSaveCallback(AttachInformation attachInfo) {
			this.attachInfo = attachInfo;
		}

		@Override
		public void onPathChosen(String path) {
			executeEvent(new SaveAttachEvent(MailViewFragment.this, attachInfo, messageContent.getId(), accountName, path));
		}
	}

	private interface SaveTarget {
		void onPathChosen(String path);
	}

	/**
	 * Maps top-banner visibility to a disabled flag; getBannerType ignores its argument and
	 * returns "banner" in every case.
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

    /**
     * Starts with the listener that saves the whole message to the cloud; setAttachClickListener
     * switches to saving one attachment until resetClickListener restores the default.
     */
    private class AttachClickController {
        private final OnClickListener defaultClickListener = new DefaultClickListener();
        private OnClickListener clickListener = defaultClickListener;

        OnClickListener getClickListener() {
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
     * With a null attach, a click does nothing.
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

    private class DefaultClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            saveToCloud();
        }
    }

    /**
     * Forwards the click to onItemClicked with the action it was built for.
     */
    private class ItemClickListener implements OnClickListener {

        private final ItemAction item;

        private ItemClickListener(ItemAction item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            onItemClicked(item);
        }
    }

    /**
     * Skipped when the fragment is no longer attached to an activity.
     */
    private final class BottomActionClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                updateReadState();
            }
        }
    }

    /**
     * Like the read toggle, it ignores clicks once the activity is gone.
     */
    private final class FlagToggleListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                updateFlagState();
            }
        }
    }
}
