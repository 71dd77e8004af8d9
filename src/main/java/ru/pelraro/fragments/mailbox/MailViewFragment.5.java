/*
 * Shows a single mail message and its attachments, and responds to the loader, web view, adapter
 * and footer callbacks that drive that screen. Load results arrive through onMessageLoaded,
 * onMessageLoadFailed and onFolderAccessDenied, which store what they receive and pass a State to
 * applyState. headerInfo and messageContent are shared by most methods, so headerInfo has to be
 * set before loading, marking or opening attachments, and messageContent has to be loaded before
 * the body is re-rendered or the gallery opens. Other flows cover adding the sender as a contact
 * after a contacts permission check, opening the attachment gallery with thumbnail geometry,
 * tracking banner bounds and sending analytics events only while the fragment is attached.
 */
package ru.pelraro.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.RectF;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import ru.pelraro.ConfigurationHolder;
import ru.pelraro.StorageProvider;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.DetachedContext;
import ru.pelraro.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.fragments.adapter.AttachPreviewHelper;
import ru.pelraro.fragments.adapter.AttachesAdapter;
import ru.pelraro.fragments.adapter.BannerLoader;
import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.fragments.adapter.MessageBodyAdapter;
import ru.pelraro.fragments.adapter.ReadMessageBannersAdapter;
import ru.pelraro.fragments.mailbox.newmail.PermissionRequestHelper;
import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.fragments.view.BubblePopupWindow;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachCloud;
import ru.pelraro.mailbox.content.AttachCloudStock;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.AttachLink;
import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MetaContact;
import ru.pelraro.mailbox.content.MoneyToViewModelConverter;
import ru.pelraro.mailbox.content.Permission;
import ru.pelraro.mailbox.content.event.LoadHeaderInfoEvent;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.ActionBarController;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.attachmentsgallery.AttachPagerAdapter;
import ru.pelraro.ui.attachmentsgallery.AttachmentGalleryActivity;
import ru.pelraro.uikit.dialog.MenuDialog;
import ru.pelraro.uikit.dialog.builder.AlertDialogBuilder;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.email.EmailToken;
import ru.pelraro.utils.safeutils.SafePackageManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * Each implemented interface is a callback route into this fragment, and the state field records
 * how far loading and rendering have progressed.
 */
@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment
        implements LoaderManager.LoaderCallbacks, MailWebView.ActionModeListener, MessageBodyAdapter.Listener,
        AttachesAdapter.OnAttachClickListener, LoadSmartReplyEvent.SmartReplyCallback, MailFooterState.MailFooterCallbacks,
        MessageLoadedReceiver, FooterSectionsController.Listener, MailViewScreen, MailViewActions, EditModeCallbacks,
        BubblePopupWindow.Listener, LoadHeaderInfoEvent.Receiver {

    private static final Log LOG = Log.getLog(MailViewFragment.class);
    /**
     * onHeaderInfoUpdated refreshes the action buttons only when both of these image views exist,
     * so header updates that arrive before the views are bound change no buttons.
     */
    private CheckableImageView checkedImageView;
    private CheckableImageView checkView;
    /**
     * Set by onMessageLoadFailed just before the switch to LOAD_ERROR, so handling of that state
     * can read it.
     */
    private boolean retryPossible;
    private View progressBar;
    private View retryBlock;
    private View accessDeniedBlock;
    private View unableToLoadMessageView;
    private View retryButton;
    private View headerContainer;
    private ToggleButton toggleButton;
    private TextView subjectView;
    private LinearLayout attachesLayout;
    private View addContactView;
    private ActionBarController actionBarController;
    private View showImagesView;
    private ViewGroup bannerContainer;
    private CommonDataManager dataManager;
    private MetaContact metaContact;

    @Nullable
    private AnalyticsEventListener analyticsListener;

    /**
     * Identifies the message being viewed; markAsReadIfNew, updateFlagState, updateReadState,
     * onAttachClick and openAttachGallery read it directly, so it must be set before any of them
     * run.
     */
    private HeaderInfo headerInfo;
    private MailMessageContainer messageContainer;
    private MailWebView webView;
    private MenuDialog dialog;
    /**
     * Null until onMessageLoaded stores it; onEditModeFinished reads it only in the loaded or
     * rendered states.
     */
    @Nullable
    private MailMessageContent messageContent;
    @Nullable
    private BannersContent topBanners;
    @Nullable
    private BannersContent bottomBanners;
    /**
     * updateAttachesList adds every one of these four collections, so each must be non-null when
     * that method runs.
     */
    private Collection<Attach> attaches;
    private Collection<AttachLink> attachLinks;
    private Collection<AttachCloud> attachCloud;
    private Collection<AttachCloudStock> attachCloudStocks;
    private View attachCounterView;
    private RecyclerView recyclerView;
    private AttachesAdapter adapter;
    private ReadMessageBannersAdapter bannersAdapter;
    private FooterSectionsController<FooterSections> footerState;
    private String account;
    /**
     * Starts empty and is replaced whole by setMoneyAttaches.
     */
    private Collection<AttachMoney> attachMoney = new ArrayList<>();
    /**
     * Permission requests made through this helper come back through onRequestPermissionsResult.
     */
    private PermissionRequestHelper newMailHelper = new PermissionRequestHelper(this);
    /**
     * Starts at INITIALIZATION_STARTED and changes only through applyState in the code here.
     */
    private State state = State.INITIALIZATION_STARTED;
    private MailViewHelper mailViewHelper = new MailViewHelper();
    private MailViewController mailViewController = new MailViewController();
    /**
     * canAddContact requires this to be true, and onAddContactSuccess clears it, so the
     * add-contact offer ends after one successful save.
     */
    private boolean addContactPending = false;
    /**
     * The retry button reloads without forcing autoload.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadMessage(false);
        }
    };

    @Override
    public void onMessageLoaded(MailMessageContent content, @Nullable BannersContent topBannerContent, @Nullable BannersContent bottomBannerContent) {
        // All three values are stored before applyState runs, so handling of LOADED_CONTENT_OK
        // sees the new content and banners.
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
        // The new header decides whether the unsubscribe footer and the category plate apply, so
        // both are refreshed from it, and the options menu is rebuilt because its items depend on
        // the new-mail and flag values; getActivity is used directly, so this runs only while the
        // fragment is attached.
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
        // Entering edit mode shows the show-images control and stops the web view from loading or
        // fetching images; onSelectionChanged reverses both settings.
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
        // When the fragment is detached, a DetachedContext stands in for the activity, and the
        // check below then skips the analytics event.
        if (isAdded()) {
            context = getActivity();
        } else {
            context =
                    new DetachedContext();
        }
        Map<String, String> parameters = new LinkedHashMap<>();
        // consumeText returns the second value of the image preference pair as preference_state
        // and latches flagged when the first value is true; for a pair of (true, "on") the
        // parameter is "on" and no event is sent, because the event is sent only when the flag is
        // false.
        FlaggedTextHolder holder = new FlaggedTextHolder(getImagePreference());
        parameters.put("preference_state", String.valueOf(holder.consumeText("")));
        boolean flag = holder.isFlagged();
        if (!(context instanceof DetachedContext) && !flag) {
            AnalyticsTracker.from(context).sendEvent("Show_Images_Btn_Visible_Event", parameters);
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

    /**
     * Unsubscribe is offered only when all four checks pass: not in thread mode, the feature is
     * supported, the loaded content is tagged as a newsletter, and the folder allows it; the log
     * line prints each input, including the content object itself.
     */
    public boolean canUnsubscribe() {
        final boolean isHeaderReady = !isThreadMode();
        boolean featureSupported = dataManager.isFeatureSupported(MailFeature.UNSUBSCRIBE_MAIL,
                getContext());
        boolean msgContentGood =
                getMessageContent() != null && getMessageContent().getCategoriesMeta().contains(MailItemTransactionCategory.NEWS_LETTER);
        boolean isUnsubscribeFromFolder = isFolderAllowed();
        LOG.d("canUnsubscribe : isHeaderReady = " + isHeaderReady + " featureSupported = " + featureSupported + " msgContentGood = " + msgContentGood + "getMailMessageContent() != null == " + getMessageContent() +
                " isUnsubscribeFromFolder = " + isUnsubscribeFromFolder);
        return isHeaderReady && featureSupported && msgContentGood && isUnsubscribeFromFolder;
    }

    /**
     * FAIL_ONLY warns only for a DKIM result of FAIL, while NOT_PASS warns for any known result
     * other than PASS; with NOT_PASS, a FAIL result warns, a PASS result does not, and a null
     * result never warns under either setting.
     */
    private boolean shouldShowDkimWarning() {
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
        // hasContactApp comes last, so the package lookup runs only after the cheaper checks have
        // passed.
        return isAddContactEnabled() && addContactPending && getMetaContact() != null && hasContactApp();
    }

    private boolean isAddContactEnabled() {
        // Wave mode enables the add-contact footer even when the configuration flag is off.
        return BaseSettingsActivity.isInWaveMode(getActivity()) || getConfiguration().isAddContactFooterEnabled();
    }

    private Configuration getConfiguration() {
        // Reads the configuration through the Locator on every call instead of keeping a copy.
        return Locator.from(getContext()).locate(ConfigurationHolder.class).getConfiguration();
    }

    private boolean hasContactApp() {
        // Builds the same insert-or-edit contact intent that addContact starts; orDefault(null)
        // makes get() return null when no activity can handle it, which gives false.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        return SafePackageManager.from(getActivity()).resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).orDefault(null).get() != null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every permission result, whatever the request code, goes on to addContact, which checks
        // the contacts permission itself, so a denial leads to no contacts screen.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        addContact();
    }

    @Analytics
    public void onAddContactClicked() {
        // If permission is already granted the contact is added at once; otherwise the request
        // result continues the flow, and the AddClick event is sent in both cases.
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
            AnalyticsTracker.from(context).sendEvent("AddContact_Dialogue_Action", parameters);
        }
    }

    @Analytics
    private void onAddContactSuccess() {
        // Clearing the pending flag before applyUnsubscribe lets the footer be rebuilt without the
        // add-contact offer.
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
            AnalyticsTracker.from(context).sendEvent("AddContact_Dialogue_Action", parameters);
        }
    }

    /**
     * Opens the system contact editor prefilled with the sender's e-mail, adding name and phone
     * only when they are non-empty; finishActivityOnSaveCompleted asks the editor to close after
     * saving, and the result returns under RequestCode.ADD_CONTACT.
     */
    private void addContact() {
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
        // The open event for the body banner is tracked before the analytics event, which is sent
        // with no parameters and only while attached.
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
            AnalyticsTracker.from(context).sendEvent("ads_readmsg_Action", params);
        }
    }

    private void trackAdsOpen(BannersAdapter.NativeAdHolder holder, Advertising.Location location) {
        // Records an open of the banner's current ad provider at the given location, using
        // requestSync.
        dataManager.getAdsManager().tracker(location).
                trackAdsProviders(holder.getBanner().getCurrentProvider())
                .open().requestSync();
    }

    @Override
    public boolean isActive() {
        return isActiveFragment();
    }

    private void setLinkAttaches(Collection<AttachLink> attaches) {
        // Replaces the stored links; the adapter shows them only after updateAttachesList runs.
        attachLinks = attaches;
    }

    private void setMoneyAttaches(Collection<AttachMoney> money) {
        // Replaces the money attachments as a whole; they are converted to view models only in
        // updateAttachesList.
        attachMoney = money;
    }

    private void updateAttachesList() {
        // The adapter positions follow this order: files, links, cloud files, cloud stock files,
        // then converted money items, and the click handlers map positions back to items through
        // the adapter.
        List attachesToShow = new ArrayList<>();
        attachesToShow.addAll(attaches);
        attachesToShow.addAll(attachLinks);
        attachesToShow.addAll(attachCloud);
        attachesToShow.addAll(attachCloudStocks);
        attachesToShow.addAll(MoneyToViewModelConverter.convert(attachMoney));
        adapter.setItems(attachesToShow);
    }

    /**
     * Clears every error, retry and counter view so that only the progress bar shows; the web view
     * itself is not changed here.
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
        // Without a web view this does nothing and the progress bar stays visible; the attachment
        // counter appears only when there are attachments.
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
        // Passes this fragment along with the current header, and the load outcome comes back
        // through the load callbacks above.
        postEvent(new GetMessageEvent(this, headerInfo, forceAutoload));
    }

    @Override
    public void onAttachClick(int pos) {
        // Ignored while detached; the attachment's size is checked against free space in its
        // account's attachment directory before the gallery opens.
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
        // Long clicks open an attachment dialog through a posted event instead of the gallery.
        if (isAdded()) {
            AttachInformation attach = (AttachInformation) adapter.getItem(position);
            postEvent(new ShowAttachDialogEvent(this, attach));
        }
    }

    private void openAttachGallery(AttachInformation attach, int startPos) {
        // The visible range and the tapped position go to the gallery as extras, and
        // overridePendingTransition(0, 0) with FLAG_ACTIVITY_NO_ANIMATION removes the default
        // transition; the start position is sent under two keys.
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
        // The preview info may be null, and the holder is still built with it.
        AttachmentGalleryActivity.PreviewInfo previewInfo = findPreviewInfo(attach, startPosition);
        return new AttachPagerAdapter.AttachHolder(attach, previewInfo, true);
    }

    private AttachmentGalleryActivity.PreviewInfo findPreviewInfo(AttachInformation attach, int currentPos) {
        // No view holder exists for a position that is not laid out, and in that case, or when the
        // helper refuses a preview, null is returned.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForPosition(currentPos);
        View item = holder == null ? null : holder.itemView;
        AttachmentGalleryActivity.PreviewInfo previewInfo = null;
        if (item != null && AttachPreviewHelper.canShowPreview(item, attach)) {
            previewInfo = getPreviewInfo(item);
        }
        return previewInfo;
    }

    private AttachmentGalleryActivity.PreviewInfo getPreviewInfo(View item) {
        // Records the thumbnail's position in window coordinates plus its visible part in its own
        // coordinates; a 100-by-100 thumbnail at (20, 500) whose top half is scrolled out would
        // give start (20, 500), size 100 by 100 and a clip from top 50 to bottom 100.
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
        // Shown when the storage check fails; the OK button only dismisses the dialog.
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
        // The directory is created as a side effect of the check, and a null directory or one that
        // can't be created counts as having no space.
        File attachesDirectory = StorageProvider.from(context).getAttachesDirectory(account);
        if (attachesDirectory != null && (attachesDirectory.exists() || attachesDirectory.mkdirs())) {
            long freeSpace = FileUtils.getFreeSpace(attachesDirectory);
            // The comparison is strict: a 5,000,000-byte attachment with exactly 5,000,000 bytes
            // free is rejected.
            if (attach.getFileSizeInBytes() < freeSpace) {
                return true;
            }
        }
        return false;
    }

    public void markAsReadIfNew() {
        // Does nothing for messages that are already read; the check view is cleared before the
        // mark event is posted, and headerInfo itself is not changed here.
        if (headerInfo.isNew()) {
            setCheckedState(false);
            postEvent(new MarkMessageEvent(this, MarkOperation.UNREAD_UNSET, createEditorFactory()));
        }
    }

    private void refreshBanners() {
        // Reruns the banner visibility check, and does nothing before the banners adapter exists.
        if (bannersAdapter != null) {
            bannersAdapter.getVisibilityChecker().checkVisibility();
        }
    }

    public void updateFlagState() {
        // Toggles the flag according to the current header value.
        if (headerInfo.isFlagged()) {
            unflagMessage();
        } else {
            flagMessage();
        }
    }

    public void updateReadState() {
        // Toggles the read state: a new message is marked read, any other is marked unread.
        if (headerInfo.isNew()) {
            markRead();
        } else {
            markUnread();
        }
    }

    /**
     * Banner bounds come from the footer controller, which measures the banner's item view.
     */
    private class ReadEmailBannerAdapter extends BannerBoundsTracker {

        ReadEmailBannerAdapter(Context context, Advertising.Location baseLocation, BannerLoader loader) {
            super(context, baseLocation, loader);
        }

        @Override
        void applyScroll(BannersAdapter.BannerHolder holder, RectF bounds) {
            footerState.getViewBounds(holder.itemView, bounds);
        }
    }

    private class BannerRectProvider extends BannerBoundsTracker {

        BannerRectProvider(Context context, Advertising.Location baseLocation, BannerLoader bannerLoader) {
            super(context, baseLocation, bannerLoader);
        }

        @Override
        void applyScroll(BannersAdapter.BannerHolder holder, RectF bounds) {
            // For a container 800 high, an attachment container ending at 1000 and a 150-high
            // banner, top is min(850, 800) = 800 and bottom is 800, an empty rect; with the
            // container ending at 600 the bounds run from 450 to 600.
            int containerHeight = messageContainer.getHeight();
            // Vertical bounds are clamped to the visible height of the message container
            bounds.set(attachContainer.getLeft(),
                    Math.max(0, Math.min(attachContainer.getBottom() - holder.itemView.getHeight(), containerHeight)),
                    attachContainer.getRight(), Math.max(0, Math.min(attachContainer.getBottom(), containerHeight)));
        }
    }

    /**
     * Each scroll reruns the banner visibility check, and returning LISTENING keeps the listener
     * registered.
     */
    private static class BannerScrollListener implements ScrollRegistry.OnScrollListener {

        @NonNull
        private ReadMessageBannersAdapter.VisibilityChecker callback;

        BannerScrollListener(@NonNull ReadMessageBannersAdapter.VisibilityChecker callback) {
            this.callback = callback;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int y, int scrollY) {
            callback.checkVisibility();
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    /**
     * Holds at most one pending save action; a later create or set call replaces it, and
     * dispatchSave without a target does nothing.
     */
    private class SaveTargetHolder {

        private SaveTarget target;

        void createTextSaver(String text) {
            // Text saves go through a BodyImageCallback built from that text.
            target = new BodyImageCallback(text);
        }

        void setAttachTarget(AttachInformation attach) {
            target = new AttachSaveCallback(attach);
        }

        void dispatchSave(String folderId) {
            if (target != null) {
                target.onPathChosen(folderId);
            }
        }
    }

    /**
     * Once a folder is chosen, posts a save event with the attachment, the loaded message id, the
     * account and the folder id, so messageContent must already be loaded.
     */
    private class AttachSaveCallback implements SaveTarget {

        private final AttachInformation attachInfo;

        AttachSaveCallback(AttachInformation attachInfo) {
            this.attachInfo = attachInfo;
        }

        @Override
        public void onPathChosen(String folderId) {
            postEvent(new SaveAttachEvent(MailViewFragment.this, attachInfo, messageContent.getId(), account, folderId));
        }
    }

    /**
     * Single callback that receives the folder id chosen for a save.
     */
    private interface SaveTarget {

        void onPathChosen(String folderId);
    }

    /**
     * consumeText returns the pair's second value and latches flagged when the first value is
     * true; isFlagged stays false until consumeText has run, and a null first value would throw
     * when unboxed.
     */
    static class FlaggedTextHolder {
        private boolean flagged;

        private Pair<Boolean, String> flaggedText;

        public FlaggedTextHolder(Pair<Boolean, String> flaggedText) {
            this.flaggedText = flaggedText;
        }

        public String consumeText(String text) {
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
     * hidden is the inverse of the argument, so passing true leaves the banner enabled, and
     * passing null throws when unboxed; getBannerType returns "banner" for any input.
     */
    static class BannerState {

        private final boolean hidden;

        BannerState(Boolean awaitingPreferencesState) {
            this.hidden = !awaitingPreferencesState;
        }

        public String getBannerType(String text) {
            return "banner";
        }

        public boolean isDisabled() {
            return hidden;
        }
    }

    /**
     * A null attachment is ignored; otherwise the click saves it to the cloud.
     */
    private class AttachClickListener implements View.OnClickListener {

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
     * Returning true consumes the long press, so no click follows the bubble popup.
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
     * Passes the token bound at construction to onItemClicked on every click.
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
}
