/*
 * Item model for the category picker, built in one of three ways: from a transaction category and
 * its info, from a meta-thread category, or as the no-category entry. Each factory fixes the icon,
 * name resource, tint color and type. It also keeps a reference to the source category for the
 * selection callback, and only the highlight flag changes afterwards. Equality and hashing use
 * just the name resource and the type.
 */
package ru.pelraro.fragments.mailbox.category;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.my.mail.R;

import ru.pelraro.ConfigurationHolder;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.MetaThreadCategory;

public class CategoryViewModel implements SelectCategoryPresenter.View.ViewModel {
    @DrawableRes
    private int mResId;
    @StringRes
    private int mName;
    /**
     * A resolved color value, not a resource id; the factories convert resources with getColor.
     */
    @ColorInt
    private int mTintColor;
    private SelectCategoryPresenter.View.ViewModel.Type mType;
    private boolean mIsHighLighted;
    /**
     * At most one of mMetaThread and mTransactionCategory is set, matching mType, and both are
     * null for NO_CATEGORY.
     */
    private MetaThreadCategory mMetaThread;
    private MailItemTransactionCategory mTransactionCategory;

    private CategoryViewModel(int resId, int name, @ColorInt int color, SelectCategoryPresenter.View.ViewModel.Type type, @Nullable MetaThreadCategory metaThread, @Nullable MailItemTransactionCategory transactionCategory) {
        mResId = resId;
        mName = name;
        mTintColor = color;
        mType = type;
        mMetaThread = metaThread;
        mTransactionCategory = transactionCategory;
    }

    public static CategoryViewModel from(@NonNull MailItemTransactionCategory category, @NonNull MailItemTransactionCategory.TransactionInfo transactionInfo, Context context){
        return new CategoryViewModel(transactionInfo.getDrawableResId(),
                transactionInfo.getNameResourceId(),
                context.getResources().getColor(transactionInfo.getColorResId()),
                SelectCategoryPresenter.View.ViewModel.Type.TRANSACTION,
                null,
                category);
    }

    public static CategoryViewModel from(@NonNull MetaThreadCategory metaThreadCategory, Context context) {
        MetaThreadCategory.CategoryInfo categoryInfo = metaThreadCategory.getCategoryInfo();
        // A color configured for the category's folder takes precedence over the icon tint
        // resource; without configured colors, the resource is used.
        Configuration.MetaThreadColors colors = ConfigurationHolder.from(context).getConfiguration().getColorsForMetaThread(categoryInfo.getFolderId());
        int color = colors != null ? colors.getForegroundColor() : context.getResources().getColor(categoryInfo.getIconTint());
        return new CategoryViewModel(categoryInfo.getImgRes(),
                categoryInfo.getStringRes(),
                color,
                SelectCategoryPresenter.View.ViewModel.Type.METATHREAD,
                metaThreadCategory, null);
    }

    public static CategoryViewModel noCategory(Context context) {
        return new CategoryViewModel(R.drawable.ic_category_no_category,
                R.string.no_category,
                context.getResources().getColor(R.color.select_category_no_category_bg),
                SelectCategoryPresenter.View.ViewModel.Type.NO_CATEGORY, null, null);
    }

    @Override
    public int getIcon() {
        return mResId;
    }

    @Override
    public int getIconTintColor() {
        return mTintColor;
    }

    @Override
    public int getName() {
        return mName;
    }

    @Override
    public SelectCategoryPresenter.View.ViewModel.Type getType() {
        return mType;
    }

    /**
     * This is the only mutable state, and it takes no part in equals or hashCode, so toggling it
     * leaves a model's hash unchanged.
     */
    public void setHighlighted(boolean isHighLighted) {
        mIsHighLighted = isHighLighted;
    }

    @Override
    public boolean isHighlighted() {
        return mIsHighLighted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance never equals a CategoryViewModel.
        if (o == null || getClass() != o.getClass()) return false;
        CategoryViewModel that = (CategoryViewModel) o;
        // Icon, color, highlight and source category are ignored. Two transaction models with the
        // same name resource are equal even if they wrap different category objects.
        if (mName != that.mName) return false;
        return mType == that.mType;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals; every factory passes a non-null type.
        return mName * 31 + mType.hashCode();
    }

    public MetaThreadCategory getMetaThread() {
        return mMetaThread;
    }

    public MailItemTransactionCategory getTransactionCategory() {
        return mTransactionCategory;
    }
}
