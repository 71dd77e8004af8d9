package ru.pelraro.fragments.mailbox;

import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * Shows or holds back the images of the message screen, as the loading policy and the user's
 * "show images" tap decide.
 */
public interface MailViewImagePresenter {

    void resume();

    boolean loadImages();

    void onShowImagesClicked();

    void release();

    Parcelable getSavedState();

    /**
     * Takes back what getSavedState returned; the state must never be null.
     */
    void restoreState(@NonNull Parcelable state);
}
