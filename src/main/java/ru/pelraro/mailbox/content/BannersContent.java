package ru.pelraro.mailbox.content;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The banners of one place in the app and how often they are shown there.
 */
@DatabaseTable(tableName = "banners_content")
public class BannersContent extends AdvertisingContent<AdvertisingBanner> {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;
    /**
     * Stored by enum name.
     */
    @DatabaseField(columnName = "location")
    private Advertising.Location mLocation;
    @DatabaseField(columnName = "frequency")
    private int mFrequency;
    /**
     * Read with their providers: a screen keeps showing these banners after the next merge of the place has
     * replaced their rows.
     */
    @ForeignCollectionField(eager = true, maxEagerLevel = 2, orderColumnName = "id")
    private ForeignCollection<AdvertisingBanner> mBanners;

    /**
     * For ORMLite, which needs a no-argument constructor.
     */
    BannersContent() {
    }

    /**
     * Starts with no banners; a banner joins by naming this content in its own constructor.
     */
    public BannersContent(Advertising.Location location, int frequency) {
        mLocation = location;
        mFrequency = frequency;
    }

    @Override
    public Advertising.Location getLocation() {
        return mLocation;
    }

    public int getId() {
        return mId;
    }

    public int getFrequency() {
        return mFrequency;
    }

    public List<AdvertisingBanner> getBanners() {
        // A copy; empty, not null, when ORMLite has not filled the collection.
        return mBanners == null ? new ArrayList<AdvertisingBanner>() : new ArrayList<>(mBanners);
    }
}
