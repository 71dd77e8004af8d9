/*
 * Wraps a category-change source in a live Configuration.CategoryChangeBehavior view. The three
 * permission flags delegate to the source on every call, and the view-type set is rebuilt from the
 * source's strings each time it is requested.
 */
package ru.pelraro.config.dto;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import ru.pelraro.mailapp.StickerCatalog;
import ru.pelraro.mailbox.content.Configuration;

public class CategoryChangeBehaviorMapper {

    public Configuration.CategoryChangeBehavior map(final StickerCatalog.ConfigSource.CategoryChangeSource source) {
        // The anonymous class keeps a reference to source rather than copying its values, so every
        // read reflects the source's current state.
        return new Configuration.CategoryChangeBehavior() {
            @Override
            public boolean isAllowAssignCategory() {
                return source.isAllowAssignCategory();
            }

            @Override
            public boolean isAllowChangeExistingCategory() {
                return source.isAllowChangeExistingCategory();
            }

            @Override
            public boolean isAllowFilterCreation() {
                return source.isAllowFilterCreation();
            }

            @Override
            public Set<ViewType> getViewType() {
                EnumSet<ViewType> result = EnumSet.noneOf(ViewType.class);
                for (String type : source.getViewTypes()) {
                    try {
                        // A name that matches no ViewType constant is skipped, so one valid and
                        // one unknown name give a one-element set, and an empty list gives an
                        // empty set.
                        result.add(ViewType.valueOf(type.toUpperCase(Locale.ENGLISH)));
                    } catch (IllegalArgumentException ignored) {}
                }
                return result;
            }
        };
    }
}
