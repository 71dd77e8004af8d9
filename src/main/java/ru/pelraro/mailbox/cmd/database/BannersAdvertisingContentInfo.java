package ru.pelraro.mailbox.cmd.database;

import ru.pelraro.mailbox.content.Advertising;

/**
 * The banners of a place of the app, for the participants of the message shown there.
 */
public class BannersAdvertisingContentInfo extends AdvertisingContentInfo {

    private static final long serialVersionUID = 1L;

    private String mParticipants;

    public BannersAdvertisingContentInfo(Advertising.Location location) {
        super(location);
    }

    /**
     * Returns this so it can be chained on the constructor. Participants stay null until set.
     */
    public BannersAdvertisingContentInfo withParticipants(String participants) {
        mParticipants = participants;
        return this;
    }

    public String getParticipants() {
        return mParticipants;
    }
}
