/*
 * Shows the category picker as an alert dialog whose list is a sectioned adapter filled by the
 * presenter, and turns the presenter's choices into results for the target fragment. The fragment
 * arguments carry the header info, the view type and the model of the current category. From
 * these, onCreate rebuilds the presenter and onCreateDialog tells it the current category. A
 * meta-thread choice closes the dialog and returns the category with RESULT_OK. A transaction
 * choice closes it, opens a confirmation dialog aimed at the same target, and also sends a result
 * under a separate code.
 */
package ru.pelraro.fragments.mailbox.category;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.AdapterView;

import com.my.mail.R;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.ctrl.dialogs.ResultReceiverDialog;
import ru.pelraro.fragments.adapter.SectionedAdapter;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.MetaThreadCategory;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.uikit.dialog.CustomAlertDialog;
import ru.pelraro.uikit.dialog.builder.AlertDialogBuilder;
import ru.pelraro.fragments.mailbox.category.SelectCategoryPresenter.View;

public class SelectCategoryDialog extends ResultReceiverDialog implements SelectCategoryPresenter.View {
    private SelectCategoryPresenter presenter;
    private SectionedAdapter adapter;

    /**
     * The current category is computed once here, from the header at creation time, and stored
     * serialized under "hig_cat" so the matching row can be highlighted later.
     */
    public static SelectCategoryDialog newInstance(HeaderInfo headerInfo, Context context, Configuration.CategoryChangeBehavior.ViewType viewType) {
        SelectCategoryDialog dialog = new SelectCategoryDialog();
        Bundle arguments = new Bundle();
        CategoryViewModel category = CategoryViewModelFactory.createForHeader(headerInfo, context);
        arguments.putSerializable("hig_cat", category);
        arguments.putSerializable("header_info", headerInfo);
        arguments.putSerializable("view_type", viewType);
        dialog.setArguments(arguments);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SelectCategoryPresenterImpl(this, getContext(), getHeaderInfo(),
                ConfigurationRepository.from(getContext()).getConfiguration(), getViewTypeArgument());
    }

    private Configuration.CategoryChangeBehavior.ViewType getViewTypeArgument() {
        return (Configuration.CategoryChangeBehavior.ViewType) getArguments().getSerializable("view_type");
    }

    @Override
    public void showCategories(Map<View.ViewModel.Type, List<View.ViewModel>> categoryMap) {
        List<View.ViewModel> metaThreadModels = categoryMap.get(View.ViewModel.Type.METATHREAD);
        if (!metaThreadModels.isEmpty()) {
            adapter.addSection(new SectionedAdapter.Section(new CategoryListAdapter(getContext(), metaThreadModels)));
        }
        adapter.addSection(new SectionedAdapter.Section(new CategoryListAdapter(getContext(), categoryMap.get(View.ViewModel.Type.TRANSACTION)), !metaThreadModels.isEmpty()));
        adapter.addSection(new SectionedAdapter.Section(new CategoryListAdapter(getContext(), categoryMap.get(View.ViewModel.Type.NO_CATEGORY)), true));
    }

    @Override
    public void onMetaThreadCategorySelected(@Nullable MetaThreadCategory category) {
        // category is null after "no category", or after a transaction choice made without filter
        // creation, so the result extra then holds null.
        dismissAllowingStateLoss();
        sendResult(Activity.RESULT_OK, createResultIntent((Serializable) category));
    }

    @Override
    public void onTransactionCategorySelected(@Nullable MailItemTransactionCategory category) {
        dismissAllowingStateLoss();
        // category is null when "no category" was picked while filter creation is allowed; the
        // confirmation dialog receives it unchanged.
        ConfirmSelectCategoryDialog confirmDialog = ConfirmSelectCategoryDialog.newInstance(getHeaderInfo(), category, getViewTypeArgument());
        confirmDialog.setTarget(getTargetFragment(), RequestCode.CHANGE_CATEGORY_WITH_FILTER);
        confirmDialog.show(getFragmentManager(), "confirm");

        sendResult(8500, createResultIntent((Serializable) category));
    }

    private HeaderInfo getHeaderInfo() {
        return (HeaderInfo) getArguments().getSerializable("header_info");
    }

    @NonNull
    private Intent createResultIntent(Serializable category) {
        Intent data = new Intent();
        data.putExtra("extra_selected_category", category);
        return data;
    }

    @Override
    protected void onResultCallback() {
        presenter.trackAddCategory();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity(), R.style.SelectCategoryDialog);
        adapter = createAdapter(builder.getContext());
        builder.setTitle(R.string.mail_category).setAdapter(adapter, null).setCancelable(true).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.markCancelled();
            }
        });
        // Must run after the adapter exists, because it makes the presenter call showCategories,
        // which adds sections to this adapter.
        presenter.setSelectedModel((View.ViewModel) getArguments().getSerializable("hig_cat"));
        CustomAlertDialog dialog = builder.create();
        dialog.getListView().setDivider(null);
        // A transparent selector hides the pressed-state highlight on rows.
        dialog.getListView().setSelector(new ColorDrawable(0));
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                // Highlighted rows are reported disabled by SeparatorAdapter, so the list does not
                // deliver clicks on the current category.
                presenter.onCategoryClicked((SelectCategoryPresenter.View.ViewModel) adapter.getItem(position));
            }
        });

        return dialog.getDialog();
    }

    private SectionedAdapter createAdapter(Context context) {
        return new SeparatorAdapter(context);
    }

}
