/*
 * Describes a web-view context menu. A Builder collects Items and packs them, with a title, into a
 * ContextMenuDialog's arguments. The picked Item comes back in an Intent made by createResult and
 * read by parseResult under one extra key.
 */
package ru.pelraro.ctrl.dialogs;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The items of a mail body's context menu: each an action id, its label and the hit it acts on (the web view's hit
 * extra and type).
 */
public final class WebViewMenu {

    private static final String EXTRA_ITEM = "extra_menu_item";

    private WebViewMenu() {
    }

    /**
     * Serializable so that the builder's list and a picked item can travel in a Bundle or Intent
     * as serializable extras.
     */
    public static class Item implements Serializable {

        private static final long serialVersionUID = 1L;

        private final int mId;
        private final int mTitle;
        private final String mExtra;
        private final int mType;

        Item(int id, int title, String extra, int type) {
            mId = id;
            mTitle = title;
            mExtra = extra;
            mType = type;
        }

        public int getId() {
            return mId;
        }

        int getTitle() {
            return mTitle;
        }

        public String getExtra() {
            return mExtra;
        }

        public int getType() {
            return mType;
        }
    }

    public static class Builder {

        private final ArrayList<Item> mItems = new ArrayList<>();
        private String mTitle;

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder addItem(int id, int title, String extra, int type) {
            mItems.add(new Item(id, title, extra, type));
            return this;
        }

        /**
         * Each call makes a new dialog from the items added so far. The title is null if setTitle
         * was never called.
         */
        public ContextMenuDialog build() {
            Bundle args = new Bundle();
            args.putString(ContextMenuDialog.EXTRA_TITLE, mTitle);
            args.putSerializable(ContextMenuDialog.EXTRA_ITEMS, mItems);
            ContextMenuDialog dialog = new ContextMenuDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }

    static Intent createResult(Item item) {
        return new Intent().putExtra(EXTRA_ITEM, item);
    }

    /**
     * The item picked in the menu whose result this is.
     */
    public static Item parseResult(Intent data) {
        // Returns null when the Intent holds nothing under the key that createResult uses.
        return (Item) data.getSerializableExtra(EXTRA_ITEM);
    }
}
