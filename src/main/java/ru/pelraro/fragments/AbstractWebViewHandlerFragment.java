package ru.pelraro.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.pelraro.fragments.mailbox.FilterSettingsFragment;
import ru.pelraro.mailbox.content.MailMessageContent;

/**
 * Base of the screens that show a mail body in a web view: the subclass makes the view, the base keeps which
 * content state covers it and the progress shown while it loads.
 */
public abstract class AbstractWebViewHandlerFragment extends FilterSettingsFragment {

    /**
     * The tag of the progress dialog a subclass shows while its content loads.
     */
    protected static final String PROGRESS_TAG = "web_view_progress";

    /**
     * What stands over the content instead of the body; null while the body shows.
     */
    public interface ContentState {
    }

    @Nullable
    private ContentState mContentState;

    /**
     * Final so that every subclass makes its view through createView.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclass's view is made before super.onCreateView runs, and only that view is
        // returned; the base's result is dropped.
        View view = createView(inflater, container, savedInstanceState);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void applyState(@Nullable ContentState state) {
        mContentState = state;
    }

    /**
     * The web view shows the message's content through the given client.
     */
    protected void bindWebViewContent(WebView view, MailMessageContent content, WebViewClient client) {
        view.setWebViewClient(client);
    }

    protected void hideProgress() {
        // A fragment that is not added has no manager to search, so nothing is dismissed.
        Fragment progress = isAdded() ? getFragmentManager().findFragmentByTag(PROGRESS_TAG) : null;
        // Only a dialog found under the tag is dismissed; allowing state loss lets it close after
        // state is saved.
        if (progress instanceof DialogFragment) {
            ((DialogFragment) progress).dismissAllowingStateLoss();
        }
    }

    /**
     * Called when the content could not be loaded.
     */
    protected void onLoadFailed() {
        hideProgress();
    }
}
