package ru.pelraro.mailapp.service.profilesharing;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Profile data of an account shared with the app's other services.
 */
@DatabaseTable(tableName = "user_profile_data")
public class UserProfileData {

    /**
     * The database assigns this id when the row is inserted.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;
}
