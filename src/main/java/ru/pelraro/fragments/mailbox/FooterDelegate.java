/*
 * Adds a footer block to a host's footer container. BaseFooterDelegate wraps the given view in a
 * new vertical LinearLayout, places a divider after it, and places one before it as well when
 * footerSize is 0. It inserts that layout into the host's footer container at index footerSize and
 * notifies the host. BlankFooterDelegate uses a blank divider layout and leaves the view out, so
 * it adds only dividers.
 */
package ru.pelraro.fragments.mailbox;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.my.mail.R;

public interface FooterDelegate<T extends FooterHost> {

    interface FooterDelegateProvider<T extends FooterHost> {

        FooterDelegate<T> getDelegate();

    }

    void bind(T items, View view, int footerSize);

    class BaseFooterDelegate<T extends FooterHost> implements FooterDelegate<T> {

        @Override
        public void bind(T items, View view, int footerSize) {
            // A null view adds nothing and does not notify the host.
            if (view != null) {
                final LinearLayout parent = createLayout(view);
                // Example: the first footer (footerSize 0) gets divider, content, divider. A later
                // one gets content, divider, because the block before it already ends with a
                // divider.
                if (footerSize == 0) {
                    addDivider(view, parent);
                }
                addContent(view, parent);
                addDivider(view, parent);
                addToParent(items, parent, footerSize);
            }
        }

        @NonNull
        protected LinearLayout createLayout(View view) {
            final LinearLayout parent = new LinearLayout(view.getContext());
            parent.setOrientation(LinearLayout.VERTICAL);
            return parent;
        }

        protected void addToParent(T items, LinearLayout parent, int footerSize) {
            // footerSize is used as the insert index, so it must not exceed the container's
            // current child count, or addView throws.
            items.getFooterContainer().addView(parent, footerSize);
            items.notifyFootersChanged();
        }

        protected void addContent(View view, LinearLayout parent) {
            parent.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            parent.addView(view);
        }

        protected void addDivider(View view, LinearLayout parent) {
            // The divider's height comes from the divider_primary dimension, and its width matches
            // the parent.
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // Inflated with a null root, so the layout params from XML are discarded and replaced
            // below.
            final View dividerView = LayoutInflater.from(view.getContext()).inflate(getLayoutRes(), null);
            final int width = view.getContext().getResources().getDimensionPixelSize(R.dimen.divider_primary);
            dividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width));
            parent.addView(dividerView);
        }

        @LayoutRes
        protected int getLayoutRes() {
            return R.layout.footer_divider;
        }

    }

    class BlankFooterDelegate<T extends FooterHost> extends BaseFooterDelegate<T> {

        @Override
        protected int getLayoutRes() {
            return R.layout.footer_divider_blank;
        }

        @Override
        protected void addContent(View view, LinearLayout parent) {
            // content isn't added
        }
    }

}
