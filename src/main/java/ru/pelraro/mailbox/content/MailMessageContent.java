/*
 * Holds a message's full reader data for ORMLite: the header, both bodies, a formatted body set
 * later, server flags, and several kinds of attachment kept in child tables. A content built from
 * a server reply has no child collections yet. Its file attachments are therefore held by
 * setReceivedAttaches, and getAttachList falls back to them. Once ORMLite has loaded the row, the
 * eager foreign collections take over. Each attachment getter hands back a new list, so callers
 * can change it without touching the stored collections.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A message as the reader shows it: full header, bodies and attachments. Its id is the message's
 * server id; the row has a generated id of its own.
 */
@DatabaseTable(tableName = MailMessageContent.TABLE_NAME)
public class MailMessageContent implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "mail_message_content";
    public static final String COL_NAME_ID = "id";
    public static final String COL_NAME_ACCOUNT = "account";
    public static final String COL_NAME_BODY_HTML = "body_html";
    public static final String COL_NAME_BODY_PLAIN = "body_plain";
    public static final String COL_NAME_FORMATTED_BODY = "formatted_body";

    /**
     * The result of the sender's DKIM signature check.
     */
    public enum Dkim {
        PASS, FAIL
    }

    /**
     * Primary key generated on insert; the server id and the account together form the unique key.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int mGeneratedId;
    @DatabaseField(columnName = COL_NAME_ID, uniqueCombo = true, index = true)
    private String mId;
    @DatabaseField(columnName = COL_NAME_ACCOUNT, uniqueCombo = true)
    private String mAccount;
    @DatabaseField(columnName = "theme")
    private String mSubject;
    @DatabaseField(columnName = "from_short")
    private String mFrom;
    @DatabaseField(columnName = "from_full")
    private String mFromFull;
    @DatabaseField(columnName = "to_full")
    private String mTo;
    @DatabaseField(columnName = "cc")
    private String mCc;
    @DatabaseField(columnName = "recipients_count")
    private int mRecipientsCount;
    @DatabaseField(columnName = "date")
    private long mMillis;
    @DatabaseField(columnName = "send_date")
    private long mSendDate;
    @DatabaseField(columnName = COL_NAME_BODY_HTML)
    private String mBodyHtml;
    @DatabaseField(columnName = COL_NAME_BODY_PLAIN)
    private String mBodyPlain;
    @DatabaseField(columnName = COL_NAME_FORMATTED_BODY)
    private String mFormattedBody;
    @DatabaseField(columnName = "has_images")
    private boolean mHasImages;
    @DatabaseField(columnName = "attach_count")
    private int mAttachCount;
    @DatabaseField(columnName = "attach_link_group_id")
    private String mAttachLinkGroupId;
    @DatabaseField(columnName = "dkim")
    private Dkim mDkim;
    @DatabaseField(columnName = "contact_meta")
    private String mContactMeta;
    @DatabaseField(columnName = "smart_reply")
    private boolean mSmartReply;
    @DatabaseField(columnName = "trusted_url_name")
    private String mTrustedUrlName;
    /**
     * Stored as a serialized blob. The field is declared as ArrayList, a Serializable type, rather
     * than as List for that reason.
     */
    @DatabaseField(columnName = "categories_meta", dataType = DataType.SERIALIZABLE)
    private ArrayList<MailItemTransactionCategory> mCategoriesMeta;
    /**
     * Eager, so ORMLite reads the child rows together with this row. The collection stays null on
     * a content built in code.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<Attach> mAttaches;
    @ForeignCollectionField(eager = true)
    private ForeignCollection<AttachLink> mAttachLinks;
    @ForeignCollectionField(eager = true)
    private ForeignCollection<AttachCloud> mAttachmentsCloud;
    @ForeignCollectionField(eager = true)
    private ForeignCollection<AttachCloudStock> mAttachmentsCloudStock;
    @ForeignCollectionField(eager = true)
    private ForeignCollection<AttachMoney> mAttachMoney;
    /**
     * Transient and not a column, so it lives only in memory: it is lost when the object is
     * serialized and never read back from the database.
     */
    private transient List<Attach> mReceivedAttaches;

    /**
     * Package-private no-argument constructor that ORMLite uses to build the object before it sets
     * the fields.
     */
    MailMessageContent() {
    }

    /**
     * A message's content as the server sends it (date in milliseconds).
     */
    public MailMessageContent(String id, String account, String subject, String from, String fromFull, String to,
                              String cc, long millis, String bodyHtml, String bodyPlain) {
        // Fields that are not passed in keep their defaults: counts are 0, the flags are false,
        // and the DKIM result, formatted body and categories are null.
        mId = id;
        mAccount = account;
        mSubject = subject;
        mFrom = from;
        mFromFull = fromFull;
        mTo = to;
        mCc = cc;
        mMillis = millis;
        mBodyHtml = bodyHtml;
        mBodyPlain = bodyPlain;
    }

    public Integer getGeneratedId() {
        return mGeneratedId;
    }

    public String getId() {
        return mId;
    }

    public String getAccount() {
        return mAccount;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getFromFull() {
        return mFromFull;
    }

    public String getTo() {
        return mTo;
    }

    public String getCC() {
        return mCc;
    }

    public int getRecipientsCount() {
        return mRecipientsCount;
    }

    public long getMillis() {
        return mMillis;
    }

    public long getSendDate() {
        return mSendDate;
    }

    public String getBodyHTML() {
        return mBodyHtml;
    }

    public String getBodyPlain() {
        return mBodyPlain;
    }

    public String getFormattedBodyHtml() {
        return mFormattedBody;
    }

    public void setFormattedBody(String formattedBody) {
        mFormattedBody = formattedBody;
    }

    public boolean hasImages() {
        return mHasImages;
    }

    public int getAttachCount() {
        return mAttachCount;
    }

    public String getAttachLinkGroupId() {
        return mAttachLinkGroupId;
    }

    public Dkim getDkim() {
        return mDkim;
    }

    public String getContactMeta() {
        return mContactMeta;
    }

    public boolean isSmartReply() {
        return mSmartReply;
    }

    public String getTrustedUrlName() {
        return mTrustedUrlName;
    }

    public Collection<MailItemTransactionCategory> getCategoriesMeta() {
        // Returns the stored list itself, not a copy, so changes made by the caller reach this
        // content; an empty list stands in for null.
        return mCategoriesMeta == null ? Collections.<MailItemTransactionCategory>emptyList() : mCategoriesMeta;
    }

    public List<Attach> getAttachList() {
        // Loaded attachments take priority over received ones, and either way the caller gets a
        // new list. With neither set, the result is an empty list.
        if (mAttaches != null) {
            return new ArrayList<>(mAttaches);
        }
        return mReceivedAttaches == null ? new ArrayList<Attach>() : new ArrayList<>(mReceivedAttaches);
    }

    /**
     * The server's attached files of a content that is not stored yet; storing the content stores them.
     */
    public void setReceivedAttaches(List<Attach> attaches) {
        // A null list throws NullPointerException here, before any field has changed.
        mReceivedAttaches = new ArrayList<>(attaches);
        // The count follows the list and replaces any earlier count.
        mAttachCount = attaches.size();
        for (Attach attach : attaches) {
            // Each attachment gets this content as its parent before anything is stored.
            attach.setMessageContent(this);
        }
    }

    public List<Attach> getAttachList(Attach.Disposition disposition) {
        List<Attach> result = new ArrayList<>();
        for (Attach attach : getAttachList()) {
            // Enum identity comparison; a null disposition matches the attachments whose
            // disposition is null.
            if (attach.getDisposition() == disposition) {
                result.add(attach);
            }
        }
        return result;
    }

    public boolean hasInlineAttaches() {
        // Builds the filtered list only to test whether it is empty.
        return !getAttachList(Attach.Disposition.INLINE).isEmpty();
    }

    public Collection<AttachLink> getAttachLinksList() {
        // Null before the row is loaded, in which case an empty list is returned.
        return mAttachLinks == null ? new ArrayList<AttachLink>() : new ArrayList<>(mAttachLinks);
    }

    public Collection<AttachCloud> getAttachmentsCloud() {
        return mAttachmentsCloud == null ? new ArrayList<AttachCloud>() : new ArrayList<>(mAttachmentsCloud);
    }

    public Collection<AttachCloudStock> getAttachmentsCloudStock() {
        return mAttachmentsCloudStock == null ? new ArrayList<AttachCloudStock>() : new ArrayList<>(mAttachmentsCloudStock);
    }

    public Collection<AttachMoney> getAttachMoney() {
        return mAttachMoney == null ? new ArrayList<AttachMoney>() : new ArrayList<>(mAttachMoney);
    }
}
