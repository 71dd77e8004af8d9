/*
 * Renders one section of category rows for the selection dialog. It inflates a row layout, reuses
 * it through a holder kept in the view tag, and binds the icon, tint, name and highlight state
 * from each item's model. A highlighted row stands for the mail's current category: it is drawn
 * marked and reported as disabled, so it cannot be picked again.
 */
package ru.pelraro.fragments.mailbox.category;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.fragments.adapter.TypedListAdapter;
import ru.pelraro.fragments.adapter.metathreads.ColorTinter;
import ru.pelraro.uikit.view.HighlightedTextView;
import ru.pelraro.uikit.view.HightLightedLayout;

public class CategoryListAdapter extends TypedListAdapter<SelectCategoryPresenter.View.ViewModel> {

    CategoryListAdapter(Context context, List<SelectCategoryPresenter.View.ViewModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder h;
        // Only a newly inflated row gets a new holder; a recycled row already carries one in its
        // tag from an earlier call.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_category_item, parent, false);
            h = new ViewHolder(convertView);
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }

        bindView(position, h);

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return !getItem(position).isHighlighted();
    }

    private void bindView(int position, ViewHolder h) {
        SelectCategoryPresenter.View.ViewModel item = getItem(position);
        h.layoutView.setHighlighted(item.isHighlighted());
        // mutate() gives this row its own drawable state, so tinting it does not recolor other
        // drawables made from the same resource.
        Drawable drawable = VectorDrawableCompat.create(h.iconView.getResources(), item.getIcon(), null).mutate();
        ColorTinter.tint(drawable, item.getIconTintColor());
        h.iconView.setImageDrawable(drawable);
        h.nameView.setText(item.getName());
        h.nameView.setHighlighted(item.isHighlighted());
    }

    /**
     * Caches the three child views, which are looked up once for each inflated row.
     */
    private static class ViewHolder {
        HighlightedTextView nameView;
        ImageView iconView;
        HightLightedLayout layoutView;

        public ViewHolder(View convertView) {
            nameView = (HighlightedTextView) convertView.findViewById(R.id.category_name);
            iconView = (ImageView) convertView.findViewById(R.id.category_icon);
            layoutView = (HightLightedLayout) convertView.findViewById(R.id.category_layout);
        }
    }
}
