package ru.pelraro;

import android.support.annotation.UiThread;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.cmd.ProgressListenerHolder;

/**
 * The screens that show send progress while they are started; one that registers gets the latest progress at
 * once. MailApplication registers the one instance in its Locator.
 */
@UiThread
public class ProgressListenerRegistry implements ProgressListenerHolder<Object> {

    private final List<ProgressListenerHolder> mHolders = new ArrayList<>();
    private Object mLatest;

    @SuppressWarnings("unchecked")
    public void register(ProgressListenerHolder holder) {
        // No duplicate check: a holder registered twice gets each update twice.
        mHolders.add(holder);
        // A newly registered holder gets the latest progress at once, if there has been any.
        if (mLatest != null) {
            holder.updateProgress(mLatest);
        }
    }

    public void unregister(ProgressListenerHolder holder) {
        mHolders.remove(holder);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void updateProgress(Object progress) {
        mLatest = progress;
        // Iterates over a copy, so a holder may unregister itself while being updated.
        for (ProgressListenerHolder holder : new ArrayList<>(mHolders)) {
            holder.updateProgress(progress);
        }
    }
}
