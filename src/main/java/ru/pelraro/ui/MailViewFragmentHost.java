package ru.pelraro.ui;

import ru.pelraro.fragments.mailbox.MailViewFragment;

/**
 * An activity that holds message screens; it tells which one is on screen now.
 */
public interface MailViewFragmentHost {

    /**
     * The message screen visible now, among those the activity holds.
     */
    MailViewFragment getCurrentMailViewFragment();
}
