package ru.pelraro.fragments.mailbox;

import android.support.annotation.Nullable;

import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.MailMessageContent;

/**
 * Told how the load of a message goes: started, loaded (with the banners to show above and below it), failed, or
 * refused because its folder is locked.
 */
public interface MessageLoadListener {

    void onMessageLoadStarted();

    /**
     * Either banner content is null when no banners show in that place.
     */
    void onMessageLoaded(MailMessageContent content, @Nullable BannersContent topBannersContent,
                         @Nullable BannersContent bottomBannersContent);

    /**
     * Tells whether another load may succeed, for example whether to offer a retry.
     */
    void onMessageLoadFailed(boolean retryPossible);

    void onFolderAccessDenied();
}
