package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * The footer under a mail body: one vertical layout holding at most one view per section, in the
 * sections' declared order, each wrapped by its section's delegate.
 */
public class SectionHolder<E extends Enum<E> & FooterDelegate.FooterDelegateProvider> implements FooterHost {

    /**
     * Told whenever the footer's sections change, and with them the height under the mail body.
     */
    public interface Listener {
        void onContentHeightChanged();
    }

    private final LinearLayout footerView;
    private final Listener listener;
    private final Map<E, View> sections = new HashMap<>();

    public SectionHolder(Context context, Listener listener) {
        this.listener = listener;
        footerView = new LinearLayout(context);
        footerView.setOrientation(LinearLayout.VERTICAL);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Puts the view in the section's place, in place of the section's former view.
     */
    @SuppressWarnings("unchecked")
    public void showSection(View view, E section) {
        // The old view is removed first, so it is not counted in the index below.
        hideSection(section);
        // The index is the number of shown sections declared before this one. For example, with
        // sections of ordinals 0 and 3 shown, a section of ordinal 2 goes to index 1.
        int index = 0;
        for (E shown : sections.keySet()) {
            if (shown.ordinal() < section.ordinal()) {
                index++;
            }
        }
        int count = footerView.getChildCount();
        // The delegate may add no view; it is expected to add its wrapper at this index.
        section.getDelegate().bind(this, view, index);
        // The section is recorded only when a child was added, and the child at the index is its
        // wrapper.
        if (footerView.getChildCount() > count) {
            sections.put(section, footerView.getChildAt(index));
        }
    }

    public void hideSection(E section) {
        View wrapper = sections.remove(section);
        // A section that is not shown is left alone and no listener is told.
        if (wrapper != null) {
            // The section's view is freed from its wrapper, so it can be shown again.
            ((ViewGroup) wrapper).removeAllViews();
            footerView.removeView(wrapper);
            notifyFootersChanged();
        }
    }

    public boolean hasSection(E section) {
        return sections.containsKey(section);
    }

    public int getSectionTop(E section) {
        View wrapper = sections.get(section);
        // A section that is not shown reports 0, as in getSectionHeight.
        return wrapper == null ? 0 : wrapper.getTop();
    }

    public int getSectionHeight(E section) {
        View wrapper = sections.get(section);
        return wrapper == null ? 0 : wrapper.getHeight();
    }

    public View getFooterView() {
        return footerView;
    }

    /**
     * Room kept under the last section, e.g. for the floating buttons and the ads bar.
     */
    public void setBottomPadding(int bottomPadding) {
        footerView.setPadding(footerView.getPaddingLeft(), footerView.getPaddingTop(),
                footerView.getPaddingRight(), bottomPadding);
        // The bottom padding changes the footer's height, so the listener is told.
        notifyFootersChanged();
    }

    /**
     * Writes the part of the banner view that is on screen now into rect (empty when none is).
     */
    public void setBannerRect(View banner, RectF rect) {
        Rect visible = new Rect();
        // Returns false when no part of the banner is on screen.
        if (banner.getGlobalVisibleRect(visible)) {
            rect.set(visible);
        } else {
            rect.setEmpty();
        }
    }

    @Override
    public ViewGroup getFooterContainer() {
        return footerView;
    }

    @Override
    public void notifyFootersChanged() {
        listener.onContentHeightChanged();
    }
}
