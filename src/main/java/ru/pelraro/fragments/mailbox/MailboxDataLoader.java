/*
 * Reads the active mailbox profile from the data manager and builds a map that holds at most the
 * key "domain". The map is posted to the main looper, so the listener always runs on the main
 * thread and always runs after load returns, even when load is called there. A profile with no
 * login, or a login without "@", still delivers an empty map.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Gathers what an ad request may know of the active mailbox (its mail domain) and hands it over on the main thread.
 */
public class MailboxDataLoader {

    public interface DataListener {
        void onDataLoaded(@NonNull Map<String, List<String>> data);
    }

    private final DataListener listener;

    public MailboxDataLoader(DataListener listener) {
        this.listener = listener;
    }

    public void load(Context context) {
        final Map<String, List<String>> data = new LinkedHashMap<>();
        MailboxProfile profile = CommonDataManager.from(context).getMailboxContext().getProfile();
        if (profile != null && profile.getLogin() != null && profile.getLogin().contains("@")) {
            data.put("domain", Collections.singletonList(profile.getLogin().substring(profile.getLogin().indexOf('@') + 1)));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataLoaded(data);
            }
        });
    }
}
