/*
 * Shows one mail message and wires its toolbar, category plate, attachment and cloud-save actions
 * to that message. The header info supplies the account, folder, message id and category. The
 * message content decides whether actions are enabled and which attachments exist. A menu click
 * either calls an action directly or runs an event object, such as a permission-checked PDF save
 * or a bulk attachment save built from the four attachment collections. Analytics events are sent
 * only while the fragment is attached and no evaluator asks to skip. Save-to-cloud dialogs share
 * one fragment tag, so a second request while one is showing does nothing.
 */
package ru.pelraro.fragments.mailbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.my.mail.R;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import ru.pelraro.AttachStorage;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.DetachedContext;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.ctrl.dialogs.SaveToCloudBaseProgress;
import ru.pelraro.ctrl.dialogs.SaveToCloudDialogs;
import ru.pelraro.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.fragments.adapter.AttachesAdapter;
import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.fragments.adapter.BannersProvider;
import ru.pelraro.fragments.adapter.MailViewContentAdapter;
import ru.pelraro.fragments.adapter.MoneyAttachesAdapter;
import ru.pelraro.fragments.adapter.ScrollAwareAdapter;
import ru.pelraro.fragments.adapter.metathreads.ColorTinter;
import ru.pelraro.fragments.mailbox.category.CategoryActionName;
import ru.pelraro.fragments.mailbox.category.CategoryViewModel;
import ru.pelraro.fragments.mailbox.category.CategoryViewModelFactory;
import ru.pelraro.fragments.mailbox.category.SelectCategoryDialog;
import ru.pelraro.fragments.view.BubblePopupWindow;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachCloud;
import ru.pelraro.mailbox.content.AttachCloudStock;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.AttachLink;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.EmptyCallHandler;
import ru.pelraro.mailbox.content.MailAttacheMoney;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.event.LoadHeaderInfoEvent;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.impl.IsMetaThreadsEnabledForCurrentAccountEvaluator;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.ToolbarHost;
import ru.pelraro.uikit.toolbar.controller.ToolbarController;
import ru.pelraro.uikit.view.FontTextView;
import ru.pelraro.uikit.view.Fonts;
import ru.pelraro.util.MessageBuilder;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.CastUtils;

/**
 * Implements the callback interfaces of its web view, adapters, footer, dialogs and events, so
 * each of those components calls back into this one fragment instance.
 */
@SuppressLint("ValidFragment")
@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment
        implements LoaderManager.LoaderCallbacks,
        MailWebView.ActionModeListener, MailViewContentAdapter.Callback, AttachesAdapter.Callback,
        LoadSmartReplyEvent.SmartReplyCallback, MailFooterState.MailFooterCallbacks,
        MailActionsListener, FooterSectionsController.Listener, AttachesOwner, CategoryChangeListener,
        EditModeCallbacks, BubblePopupWindow.Callback, LoadHeaderInfoEvent.Receiver {

    private static final Log LOG = Log.getLog(MailViewFragment.class);

    /**
     * Null means no message content is available; the bulk attachment actions return early on
     * null, and hasFewAttachments treats null as fewer than two attachments.
     */
    @Nullable
    private MailMessageContent messageContent;

    /**
     * Source of the account name, folder id, message id and category; getAccount and getFolderIds
     * fall back when it is null, while the delete branch and the category plate code expect it to
     * be set.
     */
    private HeaderInfo headerInfo;

    private View bodyProgress;
    private LinearLayout attachesLayout;
    /**
     * Reset before a whole-message cloud save and pointed at the chosen attach before a
     * single-attach cloud save.
     */
    private AttachClickController attachClickHolder = new AttachClickController();

    private View showImagesView;

    private boolean retryPossible;

    /**
     * Account passed to the save and share events; getAccount reads the account from headerInfo
     * instead.
     */
    private String account;

    private State state = State.INITIALIZATION_STARTED;
    private State pendingState = null;
    private MailViewSession mailViewSession = new MailViewSession();

    /**
     * Built once so the same listener instance can be reused; it reports the toggle as switched
     * off.
     */
    private View.OnClickListener toggleOffClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onToggleClick(false);
        }
    };

    /**
     * Counterpart of toggleOffClickListener that reports the toggle as switched on.
     */
    private View.OnClickListener toggleOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onToggleClick(true);
        }
    };

    /**
     * Looks up the item at the clicked position in attachesAdapter and casts it to
     * MailAttacheMoney before handing it to the money-attach handler.
     */
    private MoneyAttachesAdapter.OnItemClickListener moneyAttachClickListener = new MoneyAttachesAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            MailAttacheMoney money = CastUtils.castTo(attachesAdapter.getItem(position), MailAttacheMoney.class);
            onAttachMoneyClicked(money);
        }
    };

    /**
     * Remembers which save callback should get the next path the user picks.
     */
    private SaveTargetHolder saveTargetHolder = new SaveTargetHolder();

    @Keep
    @NonNull
    public String getAccount() {
        return headerInfo == null ? "" : headerInfo.getAccountName();
    }

    private ViewGroup bannerContainer;

    /**
     * Category last bound to the plate; updateCategoryPlate compares against it to avoid sending a
     * repeated view event.
     */
    private CategoryViewModel categoryModel;

    /**
     * Saves the mail only after the write-external-storage permission check in the superclass
     * passes. If super.access throws AccessibilityException, the save and onEventComplete are
     * skipped.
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
            // Nothing needs handling after completion, so an empty handler is supplied.
            return new EmptyCallHandler();
        }
    }

    /**
     * Opens the category dialog with the PLATE view type, so the analytics view_type value records
     * the plate as the origin.
     */
    private class PlateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showChangeCategoryDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
        }
    }

    @Nullable
    private AnalyticsEventListener analyticsListener;

    /**
     * collectAttachments concatenates these four collections, so all of them must be non-null
     * before a bulk save or share; addAll on null throws NullPointerException.
     */
    private Collection<Attach> attaches;
    private Collection<AttachLink> attachLinks;
    private Collection<AttachCloud> attachCloud;
    private Collection<AttachCloudStock> attachCloudStocks;

    private RecyclerView recyclerView;

    private FooterSectionsController<FooterSections> footerState;

    /**
     * Wraps a flag and text pair. consumeText returns the pair's text and sets flagged once any
     * call sees a true flag; nothing in the class sets it back to false.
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
     * skip is the inverse of visible, and the action name is always "banner". A null visible
     * throws NullPointerException when it is unboxed.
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
                onActionClick();
            }
        }
    }

    /**
     * One-method callback that receives the folder path the user picked.
     */
    private interface SaveTarget {
        void onPathChosen(String path);
    }

    /**
     * Saves one attachment to the picked path by running SaveAttachEvent with the current message
     * id and account. messageContent is read when the path arrives, so it must be non-null then.
     */
    private class AttachSaveCallback implements SaveTarget {
        private final AttachInformation attachInfo;

        AttachSaveCallback(AttachInformation attachInfo) {
            this.attachInfo = attachInfo;
        }

        @Override
        public void onPathChosen(String path) {
            runEvent(new SaveAttachEvent(MailViewFragment.this, attachInfo,
                    messageContent.getId(), account, path));
        }
    }

    private class BannerRectProvider extends BannerVisibilityTracker {

        BannerRectProvider(Context context, Advertising.Location location, BannersProvider adapter) {
            super(context, location, adapter);
        }

        /**
         * Places the banner rectangle at the bottom of the attach container, clamped to [0,
         * container height]. For example, with a container height of 1000, an attach bottom of
         * 1200 and a banner height of 300, top = min(900, 1000) = 900 and bottom = min(1200, 1000)
         * = 1000. With an attach bottom of 200, top = max(0, -100) = 0 and bottom = 200.
         */
        @Override
        void applyScroll(BannersAdapter.BannerHolder holder, RectF bannerRect) {
            int containerHeight = messageContainer.getHeight();
            bannerRect.set(attachContainer.getLeft(), Math.max(0, Math.min(attachContainer.getBottom() - holder.itemView.getHeight(), containerHeight)),
                    attachContainer.getRight(), Math.max(0, Math.min(attachContainer.getBottom(), containerHeight)));
        }
    }

    /**
     * Forwards every scroll of the message container to the adapter callback, ignoring the
     * offsets, and always answers LISTENING.
     */
    private static class BannerScrollListener implements ScrollRegistry.OnScrollListener {
        @NonNull
        private ScrollAwareAdapter.ScrollCallback callback;

        BannerScrollListener(@NonNull ScrollAwareAdapter.ScrollCallback callback) {
            this.callback = callback;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer scrollable, int left, int top) {
            this.callback.onParentScrolled();
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    /**
     * Holds a single pending save target; each setter replaces the previous one, so the last
     * request wins. dispatchSave does nothing when no target has been set.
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
     * Returns an empty array without a header and otherwise a one-element array holding the
     * header's folder id.
     */
    public long[] getFolderIds() {
        return headerInfo == null ? new long[0] : new long[]{headerInfo.getFolderId()};
    }

    private ToolbarController getActivityController(Activity activity) {
        // The activity must implement ToolbarHost for this cast.
        return CastUtils.castTo(activity, ToolbarHost.class).getToolbarController();
    }

    /**
     * Every listed action shares one flag and is enabled only while message content exists; ids
     * missing from this menu are skipped by setMenuItemEnabled.
     */
    private void updateToolbarItems(Menu menu) {
        boolean isEnabled = getMailMessageContent() != null;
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

    /**
     * Null content or an attach count of 0 or 1 gives true; a count of 2 gives false.
     */
    private boolean hasFewAttachments() {
        return messageContent == null || messageContent.getAttachCount() < 2;
    }

    /**
     * Returns true for every id handled here and defers any other id to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Sets result code 0 before going back so the caller receives that code when the
                // activity finishes.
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
                // Runs through the permission-checked event instead of saving directly, so storage
                // access is granted first.
                runEvent(new SaveAsPdfEvent(this));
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
        SelectCategoryDialog dialog = SelectCategoryDialog.newInstance(getHeaderInfo(), getAppContext(), viewType);
        // Targeting this fragment with CHANGE_CATEGORY routes the dialog's selection back here.
        dialog.setTarget(this, RequestCode.CHANGE_CATEGORY);
        dialog.show(getFragmentManager(), "CHANGE_CATEGORY_DLG");
        // The activity is used only while the fragment is added; a DetachedContext marks the case
        // in which nothing is tracked.
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new DetachedContext();
        }
        // LinkedHashMap keeps the parameters in the order they are put.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("action", String.valueOf("click"));
        IsMetaThreadsEnabledForCurrentAccountEvaluator enabledEvaluator = new IsMetaThreadsEnabledForCurrentAccountEvaluator(getContext());
        params.put("metathreads", String.valueOf(enabledEvaluator.evaluate("")));
        // Either evaluator can cancel tracking. Both evaluators still run first, so their values
        // are in the map even when the event is skipped.
        boolean shouldSkip = enabledEvaluator.abort();
        CategoryActionName actionNameEvaluator = new CategoryActionName(getCategoryModel());
        params.put("type", String.valueOf(actionNameEvaluator.getActionName("")));
        shouldSkip = shouldSkip || actionNameEvaluator.shouldSkip();
        params.put("view_type", String.valueOf(viewType));
        if (!(context instanceof DetachedContext) && !shouldSkip) {
            AnalyticsTracker.from(context).trackEvent("AddCategoryAlert_Action", params);
        }
    }

    // The category plate is not shown for these folder ids
    private boolean isCategorizableFolder(long fid) {
        // Any other id, including zero, counts as categorizable.
        return fid != 500002L && fid != 950L && fid != 500000L && fid != 500014L;
    }

    /**
     * showing control to add or change category if the folder allows it and the plate view type is enabled
     */
    private void updateCategoryPlate() {
        boolean shouldTrackAlertView = false;
        Configuration.CategoryChangeBehavior behavior = ConfigurationRepository.from(getAppContext()).getConfiguration().getCategoryChangeBehavior();
        // Nothing changes unless the folder is categorizable and the configured view types include
        // PLATE; any plate already shown is left as it is.
        if (isCategorizableFolder(getHeaderInfo().getFolderId()) && behavior.getViewType().contains(Configuration.CategoryChangeBehavior.ViewType.PLATE)) {
            CategoryViewModel categoryViewModel = getCategoryModel();
            switch (categoryViewModel.getType()) {
                // An uncategorized mail gets an "add category" plate with a bold upper-case title
                // and no switch icon, or no plate when assigning is not allowed.
                case NO_CATEGORY:
                    if (behavior.isAllowAssignCategory()) {
                        bindCategoryPlate(getCategoryPlateView(), R.drawable.ic_all_apps, getResources().getColor(R.color.select_category_plate_icon),
                                R.string.add_mail_category, true, true, getResources().getColor(R.color.contrast_primary), -1, -1);
                        shouldTrackAlertView = true;
                    } else {
                        // The plate is the layout's first child, so clearing the layout removes
                        // it.
                        attachesLayout.removeAllViews();
                    }
                    break;
                case METATHREAD:
                // A mail that already has a category shows that category's icon, tint and name
                // with a down-arrow switch icon, or no plate when changing it is not allowed.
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
                    // Any other category type is rejected with IllegalArgumentException.
                    throw new IllegalArgumentException("wrong cat");
            }
            // The view event fires only when a plate was bound and the model differs by equals
            // from the previous one, so rebinding the same category sends no repeat event.
            if (shouldTrackAlertView && !categoryViewModel.equals(this.categoryModel)) {
                trackCategoryAlertView();
            }
            // Stored even when the plate was removed, so a later rebind of the same category is
            // not tracked again.
            this.categoryModel = categoryViewModel;
        }
    }

    public CategoryViewModel getCategoryModel() {
        // Builds a new model from the current header on every call.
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
            AnalyticsTracker.from(context).trackEvent("AddCategoryAlert_View", params);
        }
    }

    private View getCategoryPlateView() {
        // Reuses the first child when one exists. Otherwise it inflates the notice into
        // attachesLayout; with attachToRoot true, inflate returns attachesLayout itself, so later
        // lookups search its descendants.
        return attachesLayout.getChildCount() == 0 ? LayoutInflater.from(getActivity()).inflate(R.layout.change_category_notice, attachesLayout, true) : attachesLayout.getChildAt(0);
    }

    private void bindCategoryPlate(@NonNull View categoryPlate, @DrawableRes int iconRes, @ColorInt int iconColor, @StringRes int titleRes, boolean needToBold, boolean needToUpperCaseTitle,
                                   @ColorInt int titleColor, @DrawableRes int switchIconRes, @ColorInt int switchIconColor) {
        ImageView categoryIcon = (ImageView) categoryPlate.findViewById(R.id.category_icon);
        // mutate gives this drawable its own state, so tinting it does not recolor other users of
        // the same resource.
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
        // A switchIconRes of -1 hides the switch icon; otherwise the icon is tinted and opens the
        // category dialog like the plate itself.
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

    private void shareAllAttachments() {
        if (messageContent != null) {
            runEvent(new ShareAllAttachesEvent(this, collectAttachments(), getHeaderInfo().getMailMessageId(), account));
        }
    }

    private void saveAllAttachments() {
        if (messageContent != null) {
            // Every attachment is saved into the app's downloads directory.
            String path = AttachStorage.from(getContext()).getDownloadsDir().getAbsolutePath();
            runEvent(new SaveAllAttachesEvent(this, collectAttachments(), getHeaderInfo().getMailMessageId(), account, path));
        }
    }

    /**
     * Order in the result: regular attaches, links, cloud attaches, then cloud-stock attaches.
     */
    private Collection<AttachInformation> collectAttachments() {
        Collection<AttachInformation> totalAttaches = new ArrayList<>();
        totalAttaches.addAll(attaches);
        totalAttaches.addAll(attachLinks);
        totalAttaches.addAll(attachCloud);
        totalAttaches.addAll(attachCloudStocks);
        return totalAttaches;
    }

    @Analytics
    private void saveToCloud() {
        // Without any ATTACHMENT-disposition attachments, the user gets a message whose plural
        // form follows the total attach count instead of a dialog.
        if (messageContent.getAttachList(Attach.Disposition.ATTACHMENT).isEmpty()) {
            String message = getResources().getQuantityString(R.plurals.save_to_cloud_unsupported_attachments, messageContent.getAttachCount());
            MessageBuilder.from(getActivity()).newMessage().withText(message).withDefaultDuration().show();
        } else {
            // A dialog already present under the shared tag means a save is in progress, so no
            // second one is added.
            SaveToCloudBaseProgress dialog = (SaveToCloudBaseProgress) getFragmentManager().findFragmentByTag("SAVE_ATTACH_TO_CLOUD");
            if (dialog == null) {
                attachClickHolder.resetClickListener();
                dialog = SaveToCloudDialogs.create(getResources(), messageContent);
                dialog.setTarget(this, RequestCode.SAVE_ATTACHMENTS_TO_CLOUD);
                // commitAllowingStateLoss lets the dialog be added even after the fragment's state
                // has been saved.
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
        // The action event is tracked whether or not a dialog was shown.
        params.put("Action", String.valueOf("SaveToCloud"));
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.from(context).trackEvent("Message_Attach_Action", params);
        }
    }

    private void saveAttachToCloud(Attach attach) {
        // Shares the tag with saveToCloud, so a single-attach save is ignored while any cloud-save
        // dialog is showing; its result uses SAVE_TO_CLOUD instead of SAVE_ATTACHMENTS_TO_CLOUD.
        SaveToCloudBaseProgress dialog = (SaveToCloudBaseProgress) getFragmentManager().findFragmentByTag("SAVE_ATTACH_TO_CLOUD");
        if (dialog == null) {
            attachClickHolder.setAttachClickListener(attach);
            dialog = SaveToCloudDialogs.create(getResources(), attach);
            dialog.setTarget(this, RequestCode.SAVE_TO_CLOUD);
            getFragmentManager().beginTransaction().add(dialog, "SAVE_ATTACH_TO_CLOUD").commitAllowingStateLoss();
        }
    }

    /**
     * Layout used for the message container; subclasses can override it to supply another layout.
     */
    protected int getContainerLayoutId() {
        return R.layout.mailview_message_container;
    }
}
