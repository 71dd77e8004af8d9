/*
 * Confirmation dialog shown for a category change on a message, reporting the user's choice back
 * through ResultReceiverDialog. The header, optional transaction category and view type travel in
 * the arguments bundle. onCreate derives the picked category model from the header, and
 * onCreateDialog builds the content from a CategoryConfirmationViewModel and logs a view event.
 * Done records a confirmation, while the in-content action button records a cancel and dismisses.
 * sendResult logs the action and delivers RESULT_OK only for the cancel state, with the
 * transaction category in the intent.
 */
package ru.pelraro.fragments.mailbox.category;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.DetachedContext;
import ru.pelraro.ctrl.dialogs.ResultReceiverDialog;
import ru.pelraro.fragments.adapter.metathreads.ColorTinter;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.uikit.dialog.builder.AlertDialogBuilder;

public class ConfirmSelectCategoryDialog extends ResultReceiverDialog{
    /**
     * Null until set; onConfirm sets it to true and onCancel sets it to false.
     */
    private Boolean categoryConfirmed;
    private CategoryViewModel categoryViewModel;

    public static ConfirmSelectCategoryDialog newInstance(HeaderInfo headerInfo,
                                                          @Nullable MailItemTransactionCategory category,
                                                          Configuration.CategoryChangeBehavior.ViewType viewType) {
        ConfirmSelectCategoryDialog dialog = new ConfirmSelectCategoryDialog();
        Bundle args = new Bundle();
        args.putParcelable("header_info", headerInfo);
        // A null category is left out, so getTransactionCategory later reads null and the content
        // switches to the no-category texts.
        if(category != null) {
            args.putSerializable("transaction_cat", category);
        }
        args.putSerializable("view_type", viewType);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from the header, not from the transaction category in the arguments.
        categoryViewModel = CategoryViewModelFactory.createForHeader(getHeaderInfo(), getContext());
    }

    @NonNull
    @Override
    @Analytics
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onConfirm();
            }
        }).setView(createContentView());
        final Dialog dialog = builder.create().getDialog();
        final ContextWrapper analyticsContext;
        // A fragment that is not attached has no activity, so a DetachedContext is used instead,
        // and that blocks the event below.
        if (isAdded()) {
            analyticsContext = getActivity();
        } else {
            analyticsContext = new DetachedContext();
        }
        Map<String, String> details = new LinkedHashMap<>();
        details.put("view_type", String.valueOf(getViewType()));
        // CategoryActionName derives both the reported type and the skip decision from the picked
        // category model.
        CategoryActionName categoryActionName = new CategoryActionName(getCategory());
        details.put("type", String.valueOf(categoryActionName.getActionName("")));
        // The view event is sent only with a real activity and when the category action is not
        // marked to skip.
        boolean shouldNotSendAnalytics = analyticsContext instanceof DetachedContext
                || categoryActionName.shouldSkip();
        if (!shouldNotSendAnalytics) {
            AnalyticsTracker.getInstance(analyticsContext).trackEvent("AddCategoryAlert_AddFilterAlert_View", details);
        }
        return dialog;
    }

    @Keep
    public CategoryViewModel getCategory() {
        return categoryViewModel;
    }

    @Override
    protected void onConfirm() {
        categoryConfirmed = true;
    }

    @Override
    protected void onCancel() {
        categoryConfirmed = false;
    }

    @Override
    @Analytics
    protected void sendResult() {
        final ContextWrapper analyticsContext;
        if (isAdded()) {
            analyticsContext = getActivity();
        } else {
            analyticsContext = new DetachedContext();
        }
        Map<String, String> details = new LinkedHashMap<>();
        details.put("view_type", String.valueOf(getViewType()));
        // Maps categoryConfirmed to "void", "no" or "ok" for null, false and true.
        ResultStatus status = new ResultStatus(isCancelled());
        details.put("action", String.valueOf(status.describe("")));
        // hasAction returns false here, so whether to skip depends on the category's shouldSkip
        // alone.
        boolean skipAction = status.hasAction();
        CategoryActionName categoryActionName = new CategoryActionName(getCategory());
        details.put("type", String.valueOf(categoryActionName.getActionName("")));
        skipAction |= categoryActionName.shouldSkip();
        boolean shouldNotSendAnalytics = analyticsContext instanceof DetachedContext
                || skipAction;
        if (!shouldNotSendAnalytics) {
            AnalyticsTracker.getInstance(analyticsContext).trackEvent("AddCategoryAlert_AddFilterAlert_Action", details);
        }
        // RESULT_OK only when categoryConfirmed is false, the state onCancel sets as the content
        // button does; true from Done, or null, yields RESULT_CANCELED. The intent is built in
        // both cases.
        deliverResult((categoryConfirmed != null && !categoryConfirmed) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, buildResultIntent());
    }

    @Keep
    public Boolean isCancelled() {
        return categoryConfirmed;
    }

    @NonNull
    private Intent buildResultIntent() {
        Intent intent = new Intent();
        // The extra may be null when the dialog was created without a category.
        intent.putExtra("transaction_cat", getTransactionCategory());
        return intent;
    }

    private View createContentView() {
        View mainView = LayoutInflater.from(getContext()).inflate(R.layout.confirm_category_dialog, null);
        CategoryConfirmationViewModel viewModel = CategoryConfirmationViewModelConverter.createViewModel(getTransactionCategory(), getHeaderInfo(), getContext());
        ImageView iconView = (ImageView) mainView.findViewById(R.id.category_icon);
        // mutate gives the drawable its own state, so the tint does not spread to other drawables
        // sharing the resource.
        Drawable iconDrawable = VectorDrawableCompat.create(getResources(), viewModel.getDrawableResId(), null).mutate();
        ColorTinter.tint(iconDrawable, getResources().getColor(viewModel.getColorRes()));
        iconView.setImageDrawable(iconDrawable);
        TextView mainText = (TextView) mainView.findViewById(R.id.main_text);
        mainText.setText(viewModel.getMainText());
        TextView descriptionText = (TextView) mainView.findViewById(R.id.description);
        descriptionText.setText(viewModel.getConfirmationText());
        Button actionButton = (Button)mainView.findViewById(R.id.btn_confirm);
        actionButton.setText(viewModel.getButtonText());
        // Records false through onCancel before dismissing; dismissAllowingStateLoss dismisses
        // even after the host's state has been saved.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
                dismissAllowingStateLoss();
            }
        });
        return mainView;
    }

    private HeaderInfo getHeaderInfo() {
        // Requires the arguments set by newInstance.
        return getArguments().getParcelable("header_info");
    }

    private MailItemTransactionCategory getTransactionCategory() {
        return (MailItemTransactionCategory) getArguments().getSerializable("transaction_cat");
    }

    @Keep
    public Configuration.CategoryChangeBehavior.ViewType getViewType()
    {
        return (Configuration.CategoryChangeBehavior.ViewType) getArguments().getSerializable("view_type");
    }

    /**
     * Turns the nullable confirmation flag into the label of the analytics action.
     */
    static class ResultStatus {

        private Boolean cancelled;

        public ResultStatus(Boolean cancelled) {
            this.cancelled = cancelled;
        }

        public String describe(String defaultValue) {
            return cancelled == null ? "void" : cancelled ? "no" : "ok";
        }

        public boolean hasAction() {
            return false;
        }

    }
}
