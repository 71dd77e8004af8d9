/*
 * Abstract factory that builds an advertising presenter from a view, a new-mail callback and an
 * attachments source. The static from method looks up the registered implementation through the
 * context's Locator.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;

import ru.pelraro.fragments.mailbox.newmail.NewMailCallback;
import ru.pelraro.utils.Locator;

public abstract class AdvertisingFactory<T extends AdvertisingView> {

    public abstract AdvertisingPresenter<T> get(T snippet,
                                                NewMailCallback callback,
                                                AdvertisingPresenter.AttachesProvider attacheProvider);

    public static AdvertisingFactory from(Context context) {
        return Locator.from(context).locate(AdvertisingFactory.class);
    }
}
