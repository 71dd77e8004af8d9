/*
 * One advertising event per row, waiting to be sent. The public constructor fills every column
 * except the id, which the database assigns on insert. OrmLite uses the package-private
 * constructor when reading rows back.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A counted advertising event waiting to be sent: what happened to which provider or content at which place.
 */
@DatabaseTable(tableName = "ads_statistic")
public class AdsStatistic {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;
    @DatabaseField(columnName = "location")
    private Advertising.Location mLocation;
    /**
     * Holds the AdsProvider id as a plain int rather than a foreign object, so reading a statistic
     * row loads no provider.
     */
    @DatabaseField(columnName = "provider")
    private int mProviderId;
    /**
     * Holds the content id as a plain int, the value AdsTracker.trackBannersContent takes.
     */
    @DatabaseField(columnName = "content")
    private int mContentId;
    @DatabaseField(columnName = "action")
    private String mAction;

    AdsStatistic() {
    }

    public AdsStatistic(Advertising.Location location, int providerId, int contentId, String action) {
        mLocation = location;
        mProviderId = providerId;
        mContentId = contentId;
        mAction = action;
    }

    public Advertising.Location getLocation() {
        return mLocation;
    }

    public int getProviderId() {
        return mProviderId;
    }

    public int getContentId() {
        return mContentId;
    }

    public String getAction() {
        return mAction;
    }
}
