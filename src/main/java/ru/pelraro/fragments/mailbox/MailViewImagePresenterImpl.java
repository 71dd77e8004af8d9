/*
 * Tracks whether the user has asked to show images for a mail and drives the view's edit-mode
 * callbacks. The stopped flag is shared across the class. onShowImagesClicked sets it, release
 * clears it, and State saves and restores it. While it is false, resume registers this object as a
 * listener on the image loader mode manager, whose onPause and onResume start and finish edit
 * mode. Those two callbacks reach the view only after loadImages has set attached.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

class MailViewImagePresenterImpl implements ImageLoaderModeManager.Listener, MailViewImagePresenter {

    /**
     * Parcels only the stopped flag, written as a single byte.
     */
    public static class State implements Parcelable {

        public static final Parcelable.Creator<State> CREATOR = new Creator<State>() {
            @Override
            public State createFromParcel(Parcel in) {
                return new State(in);
            }

            @Override
            public State[] newArray(int size) {
                return new State[size];
            }
        };
        private final boolean paused;

        private State(boolean paused) {
            this.paused = paused;
        }

        protected State(Parcel in) {
            // Any nonzero byte reads back as true.
            paused = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (paused ? 1 : 0));
        }
    }

    private final EditModeCallbacks view;
    private final ImageLoaderModeManager presenter;

    private boolean attached;
    /**
     * True once the user has chosen to show images. While it is set, resume adds no listener and
     * loadImages reports images as loadable.
     */
    private volatile boolean stopped;

    public MailViewImagePresenterImpl(ImageLoaderModeManager presenter, EditModeCallbacks view) {
        this.view = view;
        this.presenter = presenter;
    }

    @Override
    public void resume() {
        if (!stopped) {
            presenter.addListener(this);
        }
    }

    @Override
    public boolean loadImages() {
        // After this call, onResume and onPause from the manager start reaching the view.
        attached = true;
        boolean imagesCached = presenter.areImagesCached();
        if (!imagesCached && !stopped) {
            view.onEditModeStarted();
        }
        // Example: images not cached and stopped false means edit mode starts and the method
        // returns false. Once images are cached or stopped is set, it returns true without
        // starting edit mode.
        return imagesCached || stopped;
    }

    @Override
    public void onShowImagesClicked() {
        // The view updates and listener removal run only on the first click. Later calls just keep
        // the flag set.
        if (!stopped) {
            view.onSelectionChanged();
            view.onEditModeFinished();
            presenter.removeListener(this);
        }
        stopped = true;
    }

    @Override
    public void release() {
        // Releasing clears the stopped flag, so a later resume registers the listener again.
        // Removal here runs even if onShowImagesClicked already removed it.
        stopped = false;
        presenter.removeListener(this);
    }

    @Override
    public Parcelable getSavedState() {
        return createState();
    }

    @NonNull
    public State createState() {
        return new State(stopped);
    }

    @Override
    public void restoreState(@NonNull Parcelable state) {
        // Restore before resume, so a saved choice keeps the listener from being added.
        stopped = ((State) state).paused;
    }

    @Override
    public void onResume() {
        // Edit mode is finished only after loadImages has marked this presenter attached.
        if (attached) {
            view.onSelectionChanged();
            view.onEditModeFinished();
        }
    }

    @Override
    public void onPause() {
        if (attached) {
            view.onEditModeStarted();
        }
    }
}
