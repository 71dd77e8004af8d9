/*
 * Builds the model of the category a mail currently has. A transaction category in the header
 * takes precedence. Failing that, the header's folder id is mapped to a meta-thread category,
 * which counts only if it is among the categories available for the context. Otherwise the result
 * is the no-category model.
 */
package ru.pelraro.fragments.mailbox.category;

import android.content.Context;

import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.MetaThreadCategory;
import ru.pelraro.mailbox.content.header.HeaderInfo;

public class CategoryViewModelFactory {

    public static CategoryViewModel createForHeader(HeaderInfo headerInfo, Context context) {
        CategoryViewModel currentCategory;
        MailItemTransactionCategory.TransactionInfo info = headerInfo.getMailCategory().getTransactionInfo();
        if (info != null) {
            currentCategory = CategoryViewModel.from(headerInfo.getMailCategory(), info, context);
        } else {
            MetaThreadCategory category = MetaThreadCategory.from(headerInfo.getFolderId());
            if (category != null && MetaThreadCategory.getAvailableCategories(context).contains(category)) {
                currentCategory = CategoryViewModel.from(category, context);
            } else {
                currentCategory = CategoryViewModel.noCategory(context);
            }
        }

        return currentCategory;
    }
}
