package ru.pelraro.mailbox.content;

import android.support.v4.util.Pair;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Targeting parameters for an advertising banner.
 */
@DatabaseTable(tableName = "advertising_parameters")
public class AdvertisingParameters {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;

    /**
     * Not a database field, so targeting is not stored with the row and is empty after reading it
     * back.
     */
    private final List<Pair<String, String>> mTargeting = new ArrayList<>();

    public void addTargeting(String key, String value) {
        mTargeting.add(new Pair<>(key, value));
    }

    /**
     * The parameters by their targeting names, as an ad request takes them.
     */
    public List<Pair<String, String>> getTargeting() {
        // The live list, not a copy; a key added twice appears twice, in adding order.
        return mTargeting;
    }
}
