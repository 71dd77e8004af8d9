package ru.pelraro.config.translations;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ru.pelraro.util.log.Log;

/**
 * Installs layout inflater factories that re-resolve the android:text and android:hint string resources
 * of inflated TextViews through the activity context and put the resolved strings into text (hint).
 */
public class LayoutInflaterInstaller {

    /**
     * Resolves text or hint strings described in xml for an AppCompatActivity.
     *
     * @param activity where to translate text and hint attribute value
     */
    @UiThread
    public static void install(AppCompatActivity activity) {
        // The AppCompat delegate is tried first so AppCompat widgets keep their styling; the plain
        // inflater only runs when the delegate returns no view.
        ChainedViewFactory factory = new ChainedViewFactory(
                new DelegateViewFactory(activity.getDelegate(), new TextAttributeApplier(activity)),
                new InflaterViewFactory(new TextAttributeApplier(activity)));
        attachFactory(activity, factory);
    }

    /**
     * Resolves text or hint strings described in xml for an activity that is not an AppCompatActivity.
     * @param activity where to translate text and hint attribute value
     */
    @UiThread
    public static void install(Activity activity) {
        InflaterViewFactory factory = new InflaterViewFactory(new TextAttributeApplier(activity));
        attachFactory(activity, factory);
    }

    /**
     * An inflater accepts only one Factory2, so an already installed factory is left in place and
     * this one is skipped silently.
     */
    private static void attachFactory(Activity activity, LayoutInflater.Factory2 factory) {
        if (activity.getLayoutInflater().getFactory2() == null) {
            LayoutInflaterCompat.setFactory2(activity.getLayoutInflater(), factory);
        }
    }

    /**
     * The view may be null when no factory created it; implementations must tolerate that.
     */
    interface AttributeApplier {
        void applyAttributes(@Nullable View view, AttributeSet attrs);
    }

    /***
     * Find text and hint attributes for inflated views
     */
    private static class TextAttributeApplier implements AttributeApplier {

        private Context context;

        private TextAttributeApplier(final Context context) {
            this.context = context;
        }

        @Override
        public void applyAttributes(@Nullable final View view, final AttributeSet attrs) {
            // Only TextView and its subclasses, such as Button or EditText, are touched; other
            // views pass through unchanged.
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                // Index 0 of the returned array is text and index 1 is hint, matching the order of
                // this attribute list.
                TypedArray a = context.obtainStyledAttributes(
                        attrs, new int[]{android.R.attr.text, android.R.attr.hint});

                // The value -1 means the attribute is absent or is a literal string rather than a
                // resource, so the inflated value is kept.
                int textResId = a.getResourceId(0, -1);
                if (textResId != -1) {
                    CharSequence text = context.getString(textResId);
                    textView.setText(text);
                }

                int hintResId = a.getResourceId(1, -1);
                if (hintResId != -1) {
                    CharSequence text = context.getString(hintResId);
                    textView.setHint(text);
                }
                // The typed array must be recycled after both reads so the framework can reuse it.
                a.recycle();
            }
        }
    }

    /**
     * Factory that inflates views with an AppCompatDelegate
     */
    private static class DelegateViewFactory implements LayoutInflater.Factory2 {

        private AppCompatDelegate delegate;
        private AttributeApplier attributeApplier;

        public DelegateViewFactory(final AppCompatDelegate delegate, final AttributeApplier attributeApplier) {
            this.delegate = delegate;
            this.attributeApplier = attributeApplier;
        }

        @Override
        public View onCreateView(final View parent, final String name, final Context context, final AttributeSet attrs) {
            // A null result from the delegate still reaches the applier, which ignores
            // non-TextView input.
            View view = delegate.createView(parent, name, context, attrs);
            attributeApplier.applyAttributes(view, attrs);
            return view;
        }

        @Override
        public View onCreateView(final String name, final Context context, final AttributeSet attrs) {
            // Returning null defers to the next factory or to the inflater's default handling.
            return null;
        }
    }

    /**
     * Factory that inflates views with the context's LayoutInflater
     */
    private static class InflaterViewFactory implements LayoutInflater.Factory2 {

        private TextAttributeApplier textApplier;

        private InflaterViewFactory(final TextAttributeApplier textApplier) {
            this.textApplier = textApplier;
        }

        @Override
        public View onCreateView(final View parent, final String name, final Context context, final AttributeSet attrs) {
            // Only fully qualified names and the TextView and Button tags are created here; any
            // other name yields null so default inflation continues.
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = null;
            try {
                if (name.indexOf('.') != -1) {
                    // If the name contains a dot, we should let the
                    // inflater handle this (it should be a view)
                    view = inflater.createView(name, null, attrs);
                } else if (name.equals("TextView") || name.equals("Button")) {
                    // If the name does not contain a dot, we can make
                    // the assumption that it's a framework class
                    view = inflater.createView(name, "android.widget.", attrs);
                }
            } catch (Exception e) {
                // A failed creation is only logged, and the null view falls through to default
                // inflation.
                Log.getLog(getClass()).d("Failed to inflate view " + name);
            }
            textApplier.applyAttributes(view, attrs);
            return view;
        }

        @Override
        public View onCreateView(final String name, final Context context, final AttributeSet attrs) {
            return null;
        }
    }

    /**
     * This class is Chain of {@link LayoutInflater.Factory2}. It call next factory if previous didn't create view.
     */
    private static class ChainedViewFactory implements LayoutInflater.Factory2 {

        private LayoutInflater.Factory2[] factories;

        private ChainedViewFactory(final LayoutInflater.Factory2... factories) {
            this.factories = factories;
        }

        @Override
        public View onCreateView(final View parent, final String name, final Context context, final AttributeSet attrs) {
            View view = null;
            // Stops at the first factory that returns a non-null view; null means no factory
            // handled the tag.
            for (int i = 0; i < factories.length && view == null; i++) {
                LayoutInflater.Factory2 factory = factories[i];
                view = factory.onCreateView(parent, name, context, attrs);
            }
            return view;
        }

        @Override
        public View onCreateView(final String name, final Context context, final AttributeSet attrs) {
            return null;
        }
    }
}
