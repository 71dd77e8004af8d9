/*
 * Builds the confirmation dialog's content from an optional transaction category and the message
 * header. With no category, the texts come from the deleted and remove-filter resources and use
 * the no-category icon and background color. With a category, they name it and the sender and take
 * the icon and color from its transaction info. The sender is shown by name, or by address when
 * the name is empty.
 */
package ru.pelraro.fragments.mailbox.category;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.my.mail.R;

import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.ParsedAddress;
import ru.pelraro.mailbox.content.header.HeaderInfo;

public class CategoryConfirmationViewModelConverter {

    public static CategoryConfirmationViewModel createViewModel(@Nullable MailItemTransactionCategory category, HeaderInfo headerInfo, Context context) {
        String fromName = getSenderName(headerInfo);
        CategoryConfirmationViewModel viewModel;
        // Both texts embed the sender name as a format argument.
        if(category == null){
            viewModel = new CategoryConfirmationViewModelImpl(context.getString(R.string.mail_category_deleted, fromName),
                    context.getString(R.string.mail_category_remove_filter_confirm, fromName),
                    context.getString(R.string.mail_category_remove_filter_confirm_ok),
                    R.drawable.ic_category_no_category,
                    R.color.select_category_no_category_bg);
        }else {
            MailItemTransactionCategory.TransactionInfo transactionInfo = category.getTransactionInfo();
            // A category without transaction info fails with IllegalStateException instead of
            // producing partial content.
            if(transactionInfo != null) {
                // The category name is resolved once and reused in both the main text and the
                // confirmation text.
                String categoryName = context.getString(transactionInfo.getNameResourceId());
                viewModel = new CategoryConfirmationViewModelImpl(context.getString(R.string.mail_category_added, categoryName),
                        context.getString(R.string.category_change_confirm, fromName, categoryName),
                        context.getString(R.string.add_filter_mark_all),
                        transactionInfo.getDrawableResId(),
                        transactionInfo.getColorResId());
            }else {
                throw new IllegalStateException("null transaction info");
            }
        }
        return viewModel;
    }

    /**
     * TextUtils.isEmpty treats null and an empty name alike, so a From without a display name
     * falls back to the parsed email address.
     */
    private static String getSenderName(HeaderInfo headerInfo) {
        ParsedAddress parsedAddress = new ParsedAddress(headerInfo.getFrom());
        return TextUtils.isEmpty(parsedAddress.getName()) ? parsedAddress.getEmail() : parsedAddress.getName();
    }

    /**
     * Immutable holder; each getter returns its constructor argument unchanged.
     */
    private static class CategoryConfirmationViewModelImpl implements CategoryConfirmationViewModel {
        private final String mMainText;
        private final String mConfirmText;
        private final String mButtonText;
        private final int mIconResId;
        private final int mColorRes;

        private CategoryConfirmationViewModelImpl(String mainText, String confirmText, String buttonText, @DrawableRes int resId, @ColorRes int colorRes) {
            mMainText = mainText;
            mConfirmText = confirmText;
            mButtonText = buttonText;
            mIconResId = resId;
            mColorRes = colorRes;
        }

        @Override
        public String getMainText() {
            return mMainText;
        }

        @Override
        public String getConfirmationText() {
            return mConfirmText;
        }

        @Override
        public String getButtonText() {
            return mButtonText;
        }

        @Override
        public int getDrawableResId() {
            return mIconResId;
        }

        @Override
        public int getColorRes() {
            return mColorRes;
        }
    }
}
