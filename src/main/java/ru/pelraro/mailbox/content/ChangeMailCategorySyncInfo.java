/*
 * ORMLite row for one pending category change. ORMLite uses the package-private constructor when
 * reading rows, and the public one fills every column except the id, which the database assigns on
 * insert.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A category change of one message, kept until it has been sent to the server.
 */
@DatabaseTable(tableName = "change_mail_category_sync_info")
public class ChangeMailCategorySyncInfo {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;
    @DatabaseField(columnName = "add_filter")
    private boolean mAddFilter;
    @DatabaseField(columnName = "category_name")
    private String mCategoryName;
    /**
     * Boxed so the column can hold null, a third state besides true and false.
     */
    @DatabaseField(columnName = "drop_category")
    private Boolean mDropCategory;
    @DatabaseField(columnName = "mail_id")
    private String mMailId;
    @DatabaseField(columnName = "login")
    private String mLogin;

    ChangeMailCategorySyncInfo() {
    }

    public ChangeMailCategorySyncInfo(boolean addFilter, String categoryName, Boolean dropCategory, String mailId, String login) {
        mAddFilter = addFilter;
        mCategoryName = categoryName;
        mDropCategory = dropCategory;
        mMailId = mailId;
        mLogin = login;
    }

    /**
     * Boxes the int field, so it is 0, not null, before the row is inserted.
     */
    public Integer getId() {
        return mId;
    }

    public boolean getAddFilter() {
        return mAddFilter;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public Boolean getDropCategory() {
        return mDropCategory;
    }

    public String getMailId() {
        return mMailId;
    }

    public String getLogin() {
        return mLogin;
    }
}
