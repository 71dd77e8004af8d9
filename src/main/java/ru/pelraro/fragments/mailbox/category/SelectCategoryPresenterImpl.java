/*
 * Drives the category picker. It builds the rows for each category type and marks the one equal to
 * the mail's current category. On a click it reports the choice to the view and applies it through
 * CommonDataManager, unless filter creation is allowed and the choice is a transaction or
 * no-category one, which is then left to a confirmation dialog. The view must call
 * setSelectedModel to get the rows; onCategoryClicked and markCancelled then record in the shared
 * cancelled flag how the dialog ended. Both tracking methods send the same analytics event with
 * the view type, meta-thread state and add-or-change label.
 */
package ru.pelraro.fragments.mailbox.category;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.DetachedContext;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.MetaThreadCategory;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.IsMetaThreadsEnabledForCurrentAccountEvaluator;

public class SelectCategoryPresenterImpl implements SelectCategoryPresenter {
    private SelectCategoryPresenter.View view;
    private Context context;
    private HeaderInfo headerInfo;
    private Configuration.CategoryChangeBehavior behavior;
    private View.ViewModel selectedModel;
    private final Configuration.CategoryChangeBehavior.ViewType viewType;
    /**
     * Stays null until the user clicks a category (false) or presses cancel (true); CancelState
     * turns these three states into the action label.
     */
    private Boolean cancelled;

    public SelectCategoryPresenterImpl(@NonNull View view, Context context, HeaderInfo headerInfo, Configuration configuration, Configuration.CategoryChangeBehavior.ViewType viewType) {
        this.view = view;
        this.context = context;
        this.headerInfo = headerInfo;
        this.behavior = configuration.getCategoryChangeBehavior();
        this.viewType = viewType;
    }

    @Override
    public void setSelectedModel(View.ViewModel selectedModel) {
        this.selectedModel = selectedModel;
        // Rows are built only here, so highlighting reflects the model passed in this call.
        view.showCategories(buildCategoryMap());
    }

    private HashMap<View.ViewModel.Type, List<View.ViewModel>> buildCategoryMap() {
        // All three keys are always present; the meta-thread and transaction lists may be empty,
        // while the no-category list holds exactly one model.
        HashMap<View.ViewModel.Type, List<View.ViewModel>> map = new HashMap<>();
        map.put(View.ViewModel.Type.METATHREAD, createMetaThreadModels());
        map.put(View.ViewModel.Type.TRANSACTION, createTransactionModels());
        map.put(View.ViewModel.Type.NO_CATEGORY, Collections.singletonList(createNoCategoryModel()));

        return map;
    }

    private View.ViewModel createNoCategoryModel() {
        CategoryViewModel model = CategoryViewModel.noCategory(context);
        highlightIfSelected(model);
        return model;
    }

    private List<View.ViewModel> createTransactionModels() {
        // Fixed display order of the transaction categories; any category whose
        // getTransactionInfo() is null is left out.
        List<MailItemTransactionCategory> arrayList = Arrays.asList(MailItemTransactionCategory.TRAVEL, MailItemTransactionCategory.EVENT,
                MailItemTransactionCategory.FINANCE, MailItemTransactionCategory.REGISTRATION,
                MailItemTransactionCategory.ORDER, MailItemTransactionCategory.FEES);

        List<View.ViewModel> result = new ArrayList<>();

        for (MailItemTransactionCategory category : arrayList) {
            MailItemTransactionCategory.TransactionInfo transactionInfo = category.getTransactionInfo();
            if (transactionInfo != null) {
                CategoryViewModel model = CategoryViewModel.from(category, transactionInfo, context);
                highlightIfSelected(model);
                result.add(model);
            }
        }

        return result;
    }

    private void highlightIfSelected(CategoryViewModel model) {
        // Compared with equals against the model given to setSelectedModel; a null selectedModel
        // highlights nothing.
        if (model.equals(selectedModel)) {
            model.setHighlighted(true);
        }
    }

    private List<View.ViewModel> createMetaThreadModels() {
        // Meta-thread category ids, in display order
        List<Long> arrayList = Arrays.asList(500013L, 500011L, 500012L);
        // An id is shown only if it maps to a meta-thread category that is available for this
        // context, so the list can be empty.
        final Set<MetaThreadCategory> availableCategories = MetaThreadCategory.getAvailableCategories(context);
        List<View.ViewModel> result = new ArrayList<>();

        for (Long categoryId : arrayList) {
            MetaThreadCategory category = MetaThreadCategory.from(categoryId);
            if (category != null && availableCategories.contains(category)) {
                CategoryViewModel model = CategoryViewModel.from(category, context);
                highlightIfSelected(model);
                result.add(model);
            }
        }

        return result;
    }

    @Override
    public void onCategoryClicked(View.ViewModel clickedCategoryModel) {
        // Set before the choice is applied, so a later trackAddCategory sees the "ok" state and
        // sends no event.
        cancelled = false;
        CategoryViewModel model = (CategoryViewModel) clickedCategoryModel;
        switch (clickedCategoryModel.getType()) {
            case METATHREAD:
                applyMetaThreadCategory(model.getMetaThread());
                break;
            case TRANSACTION:
                applyTransactionCategory(model.getTransactionCategory());
                break;
            case NO_CATEGORY:
                applyNoCategory();
                break;
            default:
                // Reached only for a type outside the three handled above.
                throw new IllegalStateException("wrong cat");
        }
    }

    private void applyNoCategory() {
        // With filter creation allowed, a null transaction category goes to the view, which opens
        // the confirmation dialog; nothing is dropped or tracked here.
        if (behavior.isAllowFilterCreation()) {
            view.onTransactionCategorySelected((MailItemTransactionCategory) null);
        } else {
            // Without filter creation the choice takes effect at once: the view closes with a null
            // category, this message's category is dropped, and the event is tracked with the
            // label no_category.
            view.onMetaThreadCategorySelected((MetaThreadCategory) null);
            CommonDataManager.from(context).dropMailCategory(headerInfo.getMailMessageId(), false);
            trackCategoryAdded("no_category");
        }
    }

    private void applyTransactionCategory(MailItemTransactionCategory category) {
        if (behavior.isAllowFilterCreation()) {
            // The change itself is left to the confirmation dialog that the view opens.
            view.onTransactionCategorySelected(category);
        } else {
            CommonDataManager.from(context).changeTransactionCategory(category, headerInfo.getMailMessageId(),
                    behavior.isAllowAssignCategory());
            view.onMetaThreadCategorySelected((MetaThreadCategory) null);
        }
        // Runs in both branches, so a choice is tracked even while it still awaits confirmation.
        trackCategoryAdded(category.toString());
    }

    private void applyMetaThreadCategory(MetaThreadCategory category) {
        view.onMetaThreadCategorySelected(category);
        // Applied immediately in every case; the filter-creation flag is passed to the data
        // manager instead of deferring to a confirmation.
        CommonDataManager.from(context).changeMetaThreadCategory(category.getCategoryInfo().getFolderId(), headerInfo.getMailMessageId(),
                behavior.isAllowFilterCreation());
        trackCategoryAdded(category.toString());
    }

    @Keep
    public CategoryViewModel getCurrentCategory() {
        // Recomputed from the stored header on each call, so the add/change label follows the
        // header held since construction.
        return CategoryViewModelFactory.createForHeader(headerInfo, context);
    }

    @Override
    public void markCancelled() {
        cancelled = true;
    }

    @Override
    @Analytics
    public void trackAddCategory() {
        Context context = getContext();
        Map<String, String> map = new LinkedHashMap<>();
        // A null flag gives "void" and true gives "cancel"; only false gives "ok", which aborts
        // the event.
        CancelState cancelState = new CancelState(isCancelled());
        map.put("action", String.valueOf(cancelState.describe("")));
        // A chosen category is tracked by trackCategoryAdded instead
        boolean abort = cancelState.isOk();
        map.put("view_type", String.valueOf(getViewType()));
        IsMetaThreadsEnabledForCurrentAccountEvaluator evaluator = new IsMetaThreadsEnabledForCurrentAccountEvaluator(getContext());
        map.put("metathreads", String.valueOf(evaluator.evaluate("")));
        abort = abort || evaluator.abort();
        CategoryActionName actionName = new CategoryActionName(getCurrentCategory());
        map.put("type", String.valueOf(actionName.getActionName("")));
        abort = abort || actionName.shouldSkip();
        // The event is sent only with an attached context and when no check asked to abort.
        if (!(context instanceof DetachedContext) && !abort) {
            AnalyticsTracker.getInstance(context).trackEvent("AddCategoryAlert_Action", map);
        }
    }

    @Analytics
    private void trackCategoryAdded(final String category) {
        Context context = getContext();
        Map<String, String> map = new LinkedHashMap<>();
        // Same attributes as trackAddCategory, but with a fixed "add" action and the chosen
        // category's string added last; LinkedHashMap keeps the attributes in insertion order.
        map.put("action", String.valueOf("add"));
        map.put("view_type", String.valueOf(getViewType()));
        IsMetaThreadsEnabledForCurrentAccountEvaluator evaluator = new IsMetaThreadsEnabledForCurrentAccountEvaluator(getContext());
        map.put("metathreads", String.valueOf(evaluator.evaluate("")));
        boolean abort = evaluator.abort();
        CategoryActionName actionName = new CategoryActionName(getCurrentCategory());
        map.put("type", String.valueOf(actionName.getActionName("")));
        abort = abort || actionName.shouldSkip();
        map.put("category", String.valueOf(category));
        if (!(context instanceof DetachedContext) && !abort) {
            AnalyticsTracker.getInstance(context).trackEvent("AddCategoryAlert_Action", map);
        }
    }

    @Keep
    public Context getContext() {
        return context;
    }

    @Keep
    public Boolean isCancelled() {
        return cancelled;
    }

    @Keep
    public Configuration.CategoryChangeBehavior.ViewType getViewType() {
        return viewType;
    }

    /**
     * Wraps the nullable cancelled flag: describe returns "void", "cancel" or "ok", and isOk is
     * true only when the flag is false.
     */
    static class CancelState {
        private Boolean cancelled;

        public CancelState(Boolean cancelled) {
            this.cancelled = cancelled;
        }

        public String describe(String defaultValue) {
            return cancelled == null ? "void" : cancelled ? "cancel" : "ok";
        }

        public boolean isOk() {
            return !(cancelled == null || cancelled);
        }
    }
}
