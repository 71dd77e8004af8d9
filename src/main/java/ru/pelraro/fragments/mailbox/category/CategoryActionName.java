/*
 * Maps the type of a category model to the action label sent to analytics: "change" when the mail
 * already has a transaction or meta-thread category, "add" when it has none, and an empty string
 * for any other type.
 */
package ru.pelraro.fragments.mailbox.category;

public class CategoryActionName {
    private CategoryViewModel categoryModel;

    public CategoryActionName(CategoryViewModel categoryModel) {
        this.categoryModel = categoryModel;
    }

    public String getActionName(String defaultValue) {
        String actionName;
        switch (categoryModel.getType()) {
            case TRANSACTION:
            case METATHREAD:
                actionName = "change";
                break;
            case NO_CATEGORY:
                actionName = "add";
                break;
            default:
                actionName = "";
        }
        return actionName;
    }

    public boolean shouldSkip() {
        return false;
    }
}
