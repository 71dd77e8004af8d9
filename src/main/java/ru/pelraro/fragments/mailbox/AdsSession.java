package ru.pelraro.fragments.mailbox;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.fragments.adapter.ReadEmailAdAdapter;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdvertisingBanner;

/**
 * The banners of one message screen: the adapters that show them. Once the screen's state is saved (it was left),
 * its next start is a new showing, and the banners are shown, and their shows counted, anew.
 */
class AdsSession {

    /**
     * Every adapter made for the screen is kept for as long as the screen lives, so all of them
     * can be shown again.
     */
    private final List<ReadEmailAdAdapter> adapters = new ArrayList<>();
    private boolean stateSaved;

    ReadEmailAdAdapter createAdapter(Activity activity, AdvertisingBanner banner, ReadEmailAdAdapter.Callback callback,
                                     Advertising.Location location) {
        ReadEmailAdAdapter adapter = new ReadEmailAdAdapter(activity, banner, callback, location);
        adapters.add(adapter);
        return adapter;
    }

    void start() {
        // Only a start that follows saveState shows the banners again; the first start does
        // nothing here, so each banner is shown and counted once per showing.
        if (stateSaved) {
            stateSaved = false;
            for (ReadEmailAdAdapter adapter : adapters) {
                adapter.showBanner();
            }
        }
    }

    void saveState() {
        stateSaved = true;
    }
}
