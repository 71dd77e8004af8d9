/*
 * Contract between the category picker view and its presenter. The view renders models grouped by
 * type and receives the final choice as either a transaction category or a meta-thread category,
 * each possibly null. The presenter takes clicks, the preselected model, cancellation and the
 * add-category tracking request.
 */
package ru.pelraro.fragments.mailbox.category;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.MetaThreadCategory;

public interface SelectCategoryPresenter {
    interface View {
        /**
         * Icon and name are resource ids, while the tint is a resolved color.
         */
        interface ViewModel extends Serializable {
            enum Type {
                METATHREAD,
                TRANSACTION,
                NO_CATEGORY
            }

            @DrawableRes
            int getIcon();

            @ColorInt
            int getIconTintColor();

            @StringRes
            int getName();

            Type getType();

            boolean isHighlighted();
        }

        void showCategories(Map<ViewModel.Type, List<ViewModel>> categories);

        void onTransactionCategorySelected(@Nullable MailItemTransactionCategory category);

        void onMetaThreadCategorySelected(@Nullable MetaThreadCategory metaThread);
    }

    void setSelectedModel(View.ViewModel viewModel);

    void onCategoryClicked(View.ViewModel viewModel);

    void markCancelled();

    void trackAddCategory();
}
