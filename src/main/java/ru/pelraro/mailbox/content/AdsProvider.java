package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.fragments.adapter.BannerBinderFactory;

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
        /**
         * Stored by name in the type column, so renaming a constant breaks rows already saved.
         */
        RB_SERVER, RB_SERVER_BIG, MY_TARGET_BIG, FACEBOOK_BIG, GOOGLE_BIG, GOOGLE_DFP;

        /**
         * Makes the binders that show banners of this type.
         */
        public BannerBinderFactory getBinderFactory() {
            // A new factory on every call, the same kind for every type.
            return new BannerBinderFactory();
        }
    }

    /**
     * How the banner is drawn.
     */
    public enum BannerType {
        DEFAULT, PARALLAX
    }

    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;
    /**
     * Foreign: only the banner's id is stored, and a provider read back carries a banner with just
     * that id.
     */
    @DatabaseField(columnName = "banner", foreign = true)
    private AdvertisingBanner mBanner;
    @DatabaseField(columnName = "type")
    private Type mType;
    @DatabaseField(columnName = "banner_type")
    private BannerType mBannerType;
    @DatabaseField(columnName = "placement_id")
    private String mPlacementId;
    @DatabaseField(columnName = "title")
    private String mTitle;
    @DatabaseField(columnName = "description")
    private String mDescription;
    @DatabaseField(columnName = "cta_title")
    private String mCtaTitle;
    @DatabaseField(columnName = "url")
    private String mUrl;

    /**
     * For ORMLite, which builds rows through a no-argument constructor.
     */
    AdsProvider() {
    }

    public AdsProvider(AdvertisingBanner banner, Type type, BannerType bannerType, String placementId) {
        mBanner = banner;
        mType = type;
        mBannerType = bannerType;
        mPlacementId = placementId;
    }

    /**
     * The text of an ad of the app's own server (RB): title, description, button title and the url it opens.
     */
    public AdsProvider withContent(String title, String description, String ctaTitle, String url) {
        // Sets the fields in place and returns this, so it chains after the constructor; providers
        // never given content keep these null.
        mTitle = title;
        mDescription = description;
        mCtaTitle = ctaTitle;
        mUrl = url;
        return this;
    }

    /**
     * Zero until the row is inserted.
     */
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

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getCtaTitle() {
        return mCtaTitle;
    }

    public String getUrl() {
        return mUrl;
    }
}
