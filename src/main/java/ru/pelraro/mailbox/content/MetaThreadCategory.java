/*
 * Ties each of three categories to one folder id and its icon, label and tint resources. from
 * looks a category up by folder id, and getAvailableCategories keeps the categories whose folder
 * ids the app configuration lists.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.support.annotation.Nullable;

import com.my.mail.R;

import java.util.EnumSet;
import java.util.Set;

import ru.pelraro.ConfigurationHolder;

/**
 * The categories a mail can be put in by its meta-thread folder (socials, discounts, mailings).
 */
public enum MetaThreadCategory {
    /**
     * All three share the same drawable and differ only in label and tint.
     */
    SOCIAL(new CategoryInfo(500011L, R.drawable.ic_meta_thread, R.string.meta_thread_category_social, R.color.meta_thread_social)),
    DISCOUNTS(new CategoryInfo(500012L, R.drawable.ic_meta_thread, R.string.meta_thread_category_discounts, R.color.meta_thread_discounts)),
    MAILINGS(new CategoryInfo(500013L, R.drawable.ic_meta_thread, R.string.meta_thread_category_mailings, R.color.meta_thread_mailings));

    private final CategoryInfo mCategoryInfo;

    MetaThreadCategory(CategoryInfo categoryInfo) {
        mCategoryInfo = categoryInfo;
    }

    public CategoryInfo getCategoryInfo() {
        return mCategoryInfo;
    }

    /**
     * The category of a meta-thread folder, or null for any other folder.
     */
    @Nullable
    public static MetaThreadCategory from(long folderId) {
        // Linear scan over the three values; at most one can match since their folder ids differ.
        for (MetaThreadCategory category : values()) {
            if (category.mCategoryInfo.getFolderId() == folderId) {
                return category;
            }
        }
        return null;
    }

    /**
     * The categories whose folders the configuration lists as meta threads.
     */
    public static Set<MetaThreadCategory> getAvailableCategories(Context context) {
        // An EnumSet collapses a folder id listed twice into one entry and iterates in declaration
        // order, SOCIAL first.
        Set<MetaThreadCategory> available = EnumSet.noneOf(MetaThreadCategory.class);
        for (Long folderId : ConfigurationHolder.from(context).getConfiguration().getMetaThreadsFolderId()) {
            MetaThreadCategory category = from(folderId);
            // Configured ids of other folders give null and are skipped, so an empty or unrelated
            // list yields an empty set.
            if (category != null) {
                available.add(category);
            }
        }
        return available;
    }

    public static class CategoryInfo {
        private final long mFolderId;
        private final int mImgRes;
        private final int mStringRes;
        private final int mIconTint;

        /**
         * Package-private, so only code in this package can build instances.
         */
        CategoryInfo(long folderId, int imgRes, int stringRes, int iconTint) {
            mFolderId = folderId;
            mImgRes = imgRes;
            mStringRes = stringRes;
            mIconTint = iconTint;
        }

        public long getFolderId() {
            return mFolderId;
        }

        public int getImgRes() {
            return mImgRes;
        }

        public int getStringRes() {
            return mStringRes;
        }

        public int getIconTint() {
            return mIconTint;
        }
    }
}
