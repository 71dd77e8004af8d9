/*
 * Keeps a banner slot's providers, loaded eagerly in id order, and a cursor over them that
 * getCurrentProvider and moveToNext share. The cursor begins at -1, and getCurrentProvider reads
 * that as the first provider. With three providers, for example, it shows index 0 until moves take
 * the cursor to 0, then 1, then 2. After that moveToNext returns false and the cursor stays at 2.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One banner slot: the providers it rotates through and whether the user closed it. Two banners
 * are equal when they are the same row.
 */
@DatabaseTable(tableName = "advertising_banner")
public class AdvertisingBanner implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;
    @DatabaseField(columnName = "content", foreign = true)
    private BannersContent mBannersContent;
    @DatabaseField(columnName = "can_be_closed")
    private boolean mCanBeClosed;
    @DatabaseField(columnName = "close_timestamp")
    private long mCloseTimestamp;
    /**
     * -1 means no move has happened yet, and it is saved with the row so the rotation goes on
     * after a reload.
     */
    @DatabaseField(columnName = "current_provider")
    private int mCurrentProvider = -1;
    /**
     * OrmLite loads the banner's provider rows together with the banner, in id order, which is the
     * order the server gave.
     */
    @ForeignCollectionField(eager = true, orderColumnName = "id")
    private ForeignCollection<AdsProvider> mProviders;

    AdvertisingBanner() {
    }

    public AdvertisingBanner(BannersContent content, boolean canBeClosed) {
        mBannersContent = content;
        mCanBeClosed = canBeClosed;
    }

    public BannersContent getBannersContent() {
        return mBannersContent;
    }

    public boolean canBeClosed() {
        return mCanBeClosed;
    }

    public long getCloseTimestamp() {
        return mCloseTimestamp;
    }

    public AdsProvider getCurrentProvider() {
        List<AdsProvider> providers = providers();
        // Math.max turns the starting -1 into index 0, and the modulo keeps the index in range if
        // the stored cursor outgrows a shorter list. An empty list gives null.
        return providers.isEmpty() ? null : providers.get(Math.max(mCurrentProvider, 0) % providers.size());
    }

    /**
     * Goes on to the next provider (the first one at the start); false when there is none left.
     */
    public boolean moveToNext() {
        // With an empty list, -1 + 1 >= 0 already holds, so the cursor never moves off -1.
        if (mCurrentProvider + 1 >= providers().size()) {
            return false;
        }
        mCurrentProvider++;
        return true;
    }

    private List<AdsProvider> providers() {
        // The collection is null on a banner built with the public constructor and not yet read
        // back, so this returns an empty list.
        return mProviders == null ? new ArrayList<AdsProvider>() : new ArrayList<>(mProviders);
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the generated id, so a banner and its copy read back from the database
        // compare equal.
        return this == o || (o instanceof AdvertisingBanner && mId == ((AdvertisingBanner) o).mId);
    }

    @Override
    public int hashCode() {
        return mId;
    }
}
