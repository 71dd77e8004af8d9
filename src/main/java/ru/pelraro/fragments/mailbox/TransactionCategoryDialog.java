/*
 * Dialog that lists the transaction categories available for search and highlights the one
 * currently selected. newInstance stores the selection in the arguments. onCreateDialog reads the
 * configuration and builds both an adapter and a click listener over the configuration's search
 * categories. A click dismisses the dialog and puts the chosen category in the result intent under
 * "selected_category". The adapter and the listener each fetch the category array separately, so a
 * row's position maps to the category shown only while both fetches return the same order.
 */
package ru.pelraro.fragments.mailbox;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.my.mail.R;

import ru.pelraro.ConfigurationHolder;
import ru.pelraro.config.translations.ResourceTextUtils;
import ru.pelraro.ctrl.dialogs.ResultReceiverDialog;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.uikit.dialog.builder.AlertDialogBuilder;
import ru.pelraro.uikit.view.HighlightedTextView;
import ru.pelraro.utils.Locator;

public class TransactionCategoryDialog extends ResultReceiverDialog {

    /**
     * Set in onCreateDialog before createAdapter reads it, so createAdapter must not run earlier.
     */
    private Configuration configuration;

    /**
     * The selection may be null, in which case no row is highlighted, because no item is identical
     * to null.
     */
    public static TransactionCategoryDialog newInstance(MailItemTransactionCategory selected) {
        Bundle parameters = new Bundle();
        parameters.putSerializable("transaction_category", selected);
        TransactionCategoryDialog dialog = new TransactionCategoryDialog();
        dialog.setArguments(parameters);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        configuration = Locator.from(getContext()).locate(ConfigurationHolder.class).getConfiguration();
        AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
        builder.setAdapter(createAdapter((MailItemTransactionCategory) getArguments().getSerializable("transaction_category")),
                new CategoryClickListener(configuration));
        builder.setTitle(R.string.advanced_search_transaction_category);
        return builder.create().getDialog();
    }

    private ListAdapter createAdapter(MailItemTransactionCategory selected) {
        return new TransactionCategoryAdapter(getContext(), configuration, selected);
    }

    private class CategoryClickListener implements DialogInterface.OnClickListener {

        /**
         * Fetched from the configuration when the listener is built, independently of the
         * adapter's array.
         */
        MailItemTransactionCategory[] categories;

        CategoryClickListener(Configuration configuration) {
            categories = configuration.getTransactionCategoriesForSearch();
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int position) {
            Intent intent = new Intent();
            // The position indexes the listener's array; for example, tapping the third row
            // returns categories[2].
            intent.putExtra("selected_category", categories[position]);
            // -1 is the value of Activity.RESULT_OK, passed as the result code together with the
            // intent.
            dismiss(-1, intent);
        }
    }

    private static class TransactionCategoryAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;
        private MailItemTransactionCategory[] categories;
        private MailItemTransactionCategory selectedCategory;

        public TransactionCategoryAdapter(Context context, Configuration configuration,
                                          MailItemTransactionCategory selectedCategory) {
            this.categories = configuration.getTransactionCategoriesForSearch();
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.selectedCategory = selectedCategory;
        }

        @Override
        public int getCount() {
            return categories.length;
        }

        @Override
        public Object getItem(int position) {
            return categories[position];
        }

        @Override
        public long getItemId(int position) {
            // Item ids come from the category's hashCode, so they are not positions and need not
            // be unique.
            return categories[position].hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated without a parent only when there is no view to reuse. The holder
            // stored in the tag caches the icon and name views, so reused rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.category_list_item, null);
                CategoryViewHolder holder = new CategoryViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.category_icon);
                holder.nameView = (HighlightedTextView) convertView.findViewById(R.id.category_name);
                convertView.setTag(holder);
            }
            CategoryViewHolder holder = (CategoryViewHolder) convertView.getTag();

            bindTextView(position, holder.nameView);
            bindImageView(position, holder.iconView);

            return convertView;
        }

        private void bindTextView(int position, HighlightedTextView textView) {
            MailItemTransactionCategory item = categories[position];
            MailItemTransactionCategory.TransactionInfo transactionInfo = item.getTransactionInfo();
            // A category without transaction info leaves the row's text, colours and highlight
            // unchanged.
            if (transactionInfo != null) {
                // Identity comparison: only the same instance as the selected category counts as
                // selected.
                boolean isSelected = selectedCategory == item;
                textView.setTextColor(createTextColors(transactionInfo.getColorResId(), isSelected));
                ResourceTextUtils.setResourceText(textView, transactionInfo.getNameResourceId());
                textView.setHighlighted(selectedCategory == item);
            }
        }

        private void bindImageView(int position, ImageView imageView) {
            MailItemTransactionCategory item = categories[position];
            MailItemTransactionCategory.TransactionInfo transactionInfo = item.getTransactionInfo();
            if (transactionInfo != null) {
                imageView.setImageDrawable(createStateDrawable(transactionInfo.getDrawableResId(),
                        transactionInfo.getColorResId(), selectedCategory == item));
            }
        }

        /**
         * Builds a two-state icon. The pressed state uses the category colour at full alpha. The
         * default state also uses that colour when the row is selected; otherwise it is black at
         * alpha 0x59, which is 89 of 255.
         */
        private Drawable createStateDrawable(int drawableId, int colorId, boolean isSelected) {

            final StateListDrawable drawable = new StateListDrawable();

            // mutate gives each copy its own state, so tinting one drawable does not change the
            // other or other drawables made from the same resource.
            final Drawable pressed = VectorDrawableCompat.create(context.getResources(),
                    drawableId, null).mutate();
            DrawableCompat.setTint(pressed, context.getResources().getColor(colorId));
            pressed.setAlpha(0xff);
            // The pressed state is added first because StateListDrawable picks the first matching
            // state set, and the empty set added later matches every state.
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);

            final Drawable nonPressed = VectorDrawableCompat.create(context.getResources(),
                    drawableId, null).mutate();
            DrawableCompat.setTint(nonPressed, context.getResources().getColor(R.color.black));
            nonPressed.setAlpha(0x59);

            if (isSelected) {
                drawable.addState(new int[0], pressed);
            } else {
                drawable.addState(new int[0], nonPressed);
            }
            return drawable;
        }

        /**
         * An unselected row uses the category colour when pressed or selected and black otherwise.
         * A selected row always uses the category colour. withAlpha(0xcc) then sets every colour
         * to alpha 204 of 255.
         */
        private ColorStateList createTextColors(int colorId, boolean isSelected) {

            // Order matters: ColorStateList uses the first matching state set, so the empty
            // catch-all set must come last.
            int[][] states = new int[][] {
                    new int[] { android.R.attr.state_pressed },
                    new int[] { android.R.attr.state_selected },
                    new int[] { }
            };

            final int specificColor = context.getResources().getColor(colorId);
            int[] colors = new int[] {
                    specificColor, specificColor,
                    context.getResources().getColor(R.color.black)};


            if (isSelected) {
                states = new int[][] {
                        new int[] { }
                };
                colors = new int[] {
                        specificColor};
            }
            return new ColorStateList(states, colors).withAlpha(0xcc);
        }

        private static class CategoryViewHolder {
            HighlightedTextView nameView;
            ImageView iconView;
        }
    }

}
