/*
 * Declares the highlight queries and marking calls that a promo highlighter offers. It also holds
 * HighlightTarget, an immutable value naming a settings category, an option and the feature that
 * target promotes. The queries, getSettingsTarget and the marking calls all work in terms of a
 * feature name, and getSettingsTarget's result is meant to be passed back to markShown.
 */
package ru.pelraro.mailapp.promo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface PromoHighlighter {

    /**
     * All three fields are set once in the constructor and declared non-null.
     */
    final class HighlightTarget {
        private final String category;
        private final String option;
        private final String featureName;

        public HighlightTarget(@NonNull String category, @NonNull String option, @NonNull String featureName) {
            this.category = category;
            this.option = option;
            this.featureName = featureName;
        }

        @NonNull
        public String getCategory() {
            return category;
        }

        @NonNull
        public String getOption() {
            return option;
        }

        @NonNull
        public String getFeatureName() {
            return featureName;
        }
    }

    boolean isSettingsButtonHighlighted();

    boolean isToolbarCounterHighlighted();

    boolean isScrollToItemNeeded();

    //set @nullable, because theoretically toolbar
    //could be highlighted without any settings action to redirect to
    @Nullable
    HighlightTarget getSettingsTarget();

    void markCounterPromoIfNoSettings();

    void markCounterPromoIfNotSettings();

    /**
     * Takes a nullable target so the result of getSettingsTarget can be passed straight in.
     */
    void markShown(@Nullable HighlightTarget target);
}
