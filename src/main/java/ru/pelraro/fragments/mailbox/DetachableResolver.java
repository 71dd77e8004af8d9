/*
 * Turns an incoming intent into the detachable events to reattach. The empty resolver always
 * returns an empty list. The transition resolver reads a numeric id from
 * "extra_mail_view_transition" and returns the matching MailEventCounter entry if one exists. The
 * clearing resolver only removes that extra. Both of these strip the extra, so resolving the same
 * intent again yields nothing.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.pelraro.mailbox.content.Detachable;
import ru.pelraro.util.MailEventCounter;

public interface DetachableResolver<T> {

    Collection<Detachable<T>> resolveDetachables(Intent intent);

    /**
     * Base for the other two resolvers; it returns the immutable Collections.emptyList.
     */
    class EmptyDetachableResolver<T> implements DetachableResolver<T> {

        @Override
        public Collection<Detachable<T>> resolveDetachables(Intent intent) {
            return Collections.emptyList();
        }
    }

    class TransitionDetachableResolver<T> extends EmptyDetachableResolver<T> {

        private final Context context;

        public TransitionDetachableResolver(Context context) {
            this.context = context;
        }

        @Override
        public Collection<Detachable<T>> resolveDetachables(Intent intent) {
            Bundle args = intent.getExtras();
            List<Detachable<T>> list = new ArrayList<>();
            if (args != null) {
                String detachableTransactionId = args.getString("extra_mail_view_transition", null);

                // A missing or empty id leaves the list empty. A non-numeric value makes parseInt
                // throw NumberFormatException.
                if (!TextUtils.isEmpty(detachableTransactionId)) {
                    int id = Integer.parseInt(detachableTransactionId);
                    Detachable<T> transition = MailEventCounter.from(context).get(id);
                    if (transition != null) {
                        list.add(transition);
                    }
                }
                // Removed whether or not the lookup found an event, so a second call on the same
                // intent returns an empty list.
                intent.removeExtra("extra_mail_view_transition");
            }
            return list;
        }
    }

    class TransitionClearingResolver<T> extends EmptyDetachableResolver<T> {

        @Override
        public Collection<Detachable<T>> resolveDetachables(Intent intent) {
            // удаляем из интента значение MailViewTransition, даже если возвращаем пустой список
            intent.removeExtra("extra_mail_view_transition");
            return super.resolveDetachables(intent);
        }
    }
}
