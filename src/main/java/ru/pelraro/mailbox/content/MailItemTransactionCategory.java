/*
 * Lists the transaction categories a mail item can report. Six of them carry a TransactionInfo
 * holding string, color and drawable resource ids plus an analytics name, while the newsletter and
 * no-category entries carry null. Each constant overrides toString with a lowercase key. The
 * lookup method from matches against constant names, and the two categories without info are also
 * exposed as the visibility-restricted list.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.Nullable;

import com.my.mail.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

public enum MailItemTransactionCategory {
    /**
     * Here the TransactionInfo's toString and the constant's toString return the same key, as they
     * do for TRAVEL through EVENT.
     */
    ORDER(new TransactionInfo() {
        @Override
        public int getNameResourceId() {
            return R.string.transaction_category_order;
        }

        @Override
        public int getColorResId() {
            return R.color.transaction_order;
        }

        @Override
        public int getDrawableResId() {
            return R.drawable.mrk_order;
        }

        @Override
        public String getAnalyticsName() {
            // For each of the six categories that have info, the analytics name equals the
            // constant's toString key.
            return "order";
        }

        @Override
        public String toString() {
            return "order";
        }
    }) {
        @Override
        public String toString() {
            return "order";
        }
    }, TRAVEL(new TransactionInfo() {
        @Override
        public int getNameResourceId() {
            return R.string.transaction_category_travel;
        }

        @Override
        public int getColorResId() {
            return R.color.transaction_travel;
        }

        @Override
        public int getDrawableResId() {
            return R.drawable.mrk_travels;
        }

        @Override
        public String getAnalyticsName() {
            return "travel";
        }

        @Override
        public String toString() {
            return "travel";
        }
    }) {
        @Override
        public String toString() {
            return "travel";
        }
    }, FINANCE(new TransactionInfo() {
        @Override
        public int getNameResourceId() {
            return R.string.transaction_category_finance;
        }

        @Override
        public int getColorResId() {
            return R.color.transaction_finance;
        }

        @Override
        public int getDrawableResId() {
            return R.drawable.mrk_finance;
        }

        @Override
        public String getAnalyticsName() {
            return "finance";
        }

        @Override
        public String toString() {
            return "finance";
        }
    }) {
        @Override
        public String toString() {
            return "finance";
        }
    }, REGISTRATION(new TransactionInfo() {
        @Override
        public int getNameResourceId() {
            return R.string.transaction_category_registration;
        }

        @Override
        public int getColorResId() {
            return R.color.transaction_registration;
        }

        @Override
        public int getDrawableResId() {
            return R.drawable.mrk_registration;
        }

        @Override
        public String getAnalyticsName() {
            return "registration";
        }

        @Override
        public String toString() {
            return "registration";
        }
    }) {
        @Override
        public String toString() {
            return "registration";
        }
    }, EVENT(new TransactionInfo() {
        @Override
        public int getNameResourceId() {
            return R.string.transaction_category_event;
        }

        @Override
        public int getColorResId() {
            return R.color.transaction_events;
        }

        @Override
        public int getDrawableResId() {
            return R.drawable.mrk_events;
        }

        @Override
        public String getAnalyticsName() {
            return "event";
        }

        @Override
        public String toString() {
            return "event";
        }
    }) {
        @Override
        public String toString() {
            return "event";
        }
    }, FEES(new TransactionInfo() {
        @Override
        public int getNameResourceId() {
            return R.string.transaction_category_fees;
        }

        @Override
        public int getColorResId() {
            return R.color.transaction_fees;
        }

        @Override
        public int getDrawableResId() {
            return R.drawable.mrk_fees;
        }

        @Override
        public String getAnalyticsName() {
            return "fees";
        }
    }) {
        @Override
        public String toString() {
            return "fees";
        }
    }, NEWS_LETTER(null) {
        @Override
        public String toString() {
            return "newsletter";
        }
    }, NO_CATEGORIES(null) {
        @Override
        public String toString() {
            return "no_categories";
        }
    };

    private final TransactionInfo mTransactionInfo;
    /**
     * Declared after the constants, which Java initializes first, so both entries are non-null.
     * Arrays.asList gives a fixed-size list, so add or remove through it throws
     * UnsupportedOperationException.
     */
    private static List<MailItemTransactionCategory> sVisibilityRestrictedItems =
            Arrays.asList(MailItemTransactionCategory.NO_CATEGORIES, MailItemTransactionCategory.NEWS_LETTER);

    MailItemTransactionCategory(@Nullable TransactionInfo transactionInfo) {
        mTransactionInfo = transactionInfo;
    }

    public TransactionInfo getTransactionInfo() {
        return mTransactionInfo;
    }

    /**
     * Matches the upper-cased input against constant names, not toString keys. For example,
     * "order" gives ORDER and "no_categories" gives NO_CATEGORIES, but "newsletter" becomes
     * NEWSLETTER, matches nothing because the constant is NEWS_LETTER, and throws
     * NoSuchElementException. A null name throws from toUpperCase.
     */
    public static MailItemTransactionCategory from(String name) {
        // A fixed English locale keeps the case mapping stable; under a Turkish default locale the
        // i in "registration" would upper-case to a dotted capital and fail to match.
        String upperName = name.toUpperCase(Locale.ENGLISH);
        for (MailItemTransactionCategory item : values()) {
            if (item.name().equals(upperName)) {
                return item;
            }
        }
        throw new NoSuchElementException(name);
    }

    public static List<MailItemTransactionCategory> getVisibilityRestrictedCategories() {
        return sVisibilityRestrictedItems;
    }

    /**
     * Display data for one category: Android resource ids for the label, color and marker
     * drawable, plus the key sent to analytics.
     */
    public abstract static class TransactionInfo {
        public abstract int getNameResourceId();
        public abstract int getColorResId();
        public abstract int getDrawableResId();
        public abstract String getAnalyticsName();
    }
}
