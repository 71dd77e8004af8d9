package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One ad network a banner slot can be filled from, in the order the server gave.
 */
@DatabaseTable(tableName = "ads_provider")
public class AdsProvider implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The ad network and banner size.
     */
    public enum Type {
        RB_SERVER, RB_SERVER_BIG, MY_TARGET_BIG, FACEBOOK_BIG, GOOGLE_BIG, GOOGLE_DFP
    }

    /**
     * How the banner is drawn.
     */
    public enum BannerType {
        PARALLAX
    }

    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;
    @DatabaseField(columnName = "banner", foreign = true)
    private AdvertisingBanner mBanner;
    @DatabaseField(columnName = "type")
    private Type mType;
    @DatabaseField(columnName = "banner_type")
    private BannerType mBannerType;
    @DatabaseField(columnName = "placement_id")
    private String mPlacementId;

    public int getId() {
        return mId;
    }

    public Type getType() {
        return mType;
    }

    public BannerType getBannerType() {
        return mBannerType;
    }

    public String getPlacementId() {
        return mPlacementId;
    }
}
