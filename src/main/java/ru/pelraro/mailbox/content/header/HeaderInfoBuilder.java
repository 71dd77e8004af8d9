/*
 * Assembles HeaderInfo values from several sources: loaded message content merged with an earlier
 * header, a new-mail push, a list message, a thread representation, or another HeaderInfo. Each
 * static factory fills every builder field and then calls the private build(), which passes all
 * nineteen fields positionally to the HeaderInfo constructor. Each factory also picks the
 * IntentCreator that decides which screen the header opens. The wrap methods copy an existing
 * header and chain its creator through IntentCreatorWrapper. Because build() is private, callers
 * only obtain HeaderInfo through these static methods, so a new field has to be set on every
 * factory path and added to build().
 */
package ru.pelraro.mailbox.content.header;

import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.header.intent.IntentCreator;
import ru.pelraro.mailbox.content.header.intent.IntentCreatorWrapper;
import ru.pelraro.mailbox.content.header.intent.ReadCommonMessageIntentCreator;
import ru.pelraro.mailbox.content.header.intent.ReadFirstThreadMessageIntentCreator;
import ru.pelraro.mailbox.content.header.intent.ReadMessageIntentCreator;
import ru.pelraro.mailbox.content.header.intent.ReadThreadMessageIntentCreator;
import ru.pelraro.mailbox.content.header.intent.SearchIntentCreator;
import ru.pelraro.mailbox.content.header.intent.ViewThreadIntentCreator;
import ru.pelraro.util.push.NewMailPush;

public class HeaderInfoBuilder {
    private String mId;
    private String mSubject;
    private String mFrom;
    private String mTo;
    private String mCc;
    private long mTime;
    private MailItemTransactionCategory mMailCategory;
    private boolean mHasAttachments;
    private boolean mIsFlagged;
    private boolean mIsNew;
    private long mFolderId;
    private String mAccountName;
    private String mThreadId;
    private long mSendDate;
    private boolean mIsNewsletter;
    private boolean mIsComparableWithMailMessage;
    private boolean mSupportMailViewTabletLandscape;
    private boolean mHasMultipleMessages;
    private IntentCreator mIntentCreator;

    /**
     * Arguments are positional, and some neighbours share a type, such as the leading strings and
     * the three booleans after mTime. Reordering them would still compile but would mix up values,
     * so this list must follow the HeaderInfo constructor exactly.
     */
    private HeaderInfo build() {
        return new HeaderInfo(mId, mSubject, mFrom, mTo, mCc, mMailCategory, mTime, mHasAttachments,
                mIsFlagged, mIsNew, mFolderId, mAccountName, mThreadId, mSendDate, mIsNewsletter,
                mIsComparableWithMailMessage, mSupportMailViewTabletLandscape, mHasMultipleMessages,
                mIntentCreator);
    }

    /**
     * Message data comes from the loaded content: id, subject, full sender, To, CC, time,
     * attachments and send date. List state comes from the existing headerInfo: category, flag,
     * unread, folder, account and thread. headerInfo must therefore be non-null.
     */
    public static HeaderInfo createFromContent(MailMessageContent content, HeaderInfo headerInfo) {
        HeaderInfoBuilder builder = new HeaderInfoBuilder();
        builder.mId = content.getId();
        builder.mSubject = content.getSubject();
        builder.mFrom = content.getFromFull();
        builder.mTo = content.getTo();
        builder.mCc = content.getCC();
        builder.mMailCategory = headerInfo.getMailCategory();
        builder.mTime = content.getMillis();
        // Any non-zero count counts as having attachments; for example, 3 gives true and 0 gives
        // false.
        builder.mHasAttachments = content.getAttachCount() != 0;
        builder.mIsFlagged = headerInfo.isFlagged();
        builder.mIsNew = headerInfo.isNew();
        builder.mFolderId = headerInfo.getFolderId();
        builder.mAccountName = headerInfo.getAccountName();
        builder.mThreadId = headerInfo.getThreadId();
        builder.mSendDate = content.getSendDate();
        // Content-based headers never report newsletter or multiple messages, whatever the earlier
        // header said.
        builder.mIsNewsletter = false;
        builder.mIsComparableWithMailMessage = true;
        builder.mSupportMailViewTabletLandscape = true;
        builder.mHasMultipleMessages = false;
        builder.mIntentCreator = new ReadMessageIntentCreator();
        return builder.build();
    }

    /**
     * A push carries no recipients, flag or send date, so To becomes an empty string, Cc stays
     * null, flagged is false, send date is 0, and the message is always marked new.
     */
    public static HeaderInfo createFromPush(NewMailPush newMailPush) {
        HeaderInfoBuilder builder = new HeaderInfoBuilder();
        builder.mId = newMailPush.getMessageId();
        builder.mSubject = newMailPush.getSubject();
        builder.mFrom = newMailPush.getSender();
        builder.mTo = "";
        builder.mCc = null;
        builder.mMailCategory = newMailPush.getMailCategory();
        builder.mTime = newMailPush.getTimestamp();
        builder.mHasAttachments = newMailPush.hasAttachments();
        builder.mIsFlagged = false;
        builder.mIsNew = true;
        builder.mFolderId = newMailPush.getFolderId();
        // The account name is taken from the push's profile id.
        builder.mAccountName = newMailPush.getProfileId();
        builder.mThreadId = newMailPush.getThreadId();
        builder.mSendDate = 0;
        builder.mIsNewsletter = false;
        builder.mIsComparableWithMailMessage = true;
        builder.mSupportMailViewTabletLandscape = true;
        // The null check short-circuits, so isThreadHasMultipleMessages is only consulted for
        // pushes that name a thread; a push without a thread id gives false.
        builder.mHasMultipleMessages = newMailPush.getThreadId() != null && newMailPush.isThreadHasMultipleMessages();
        builder.mIntentCreator = new ReadMessageIntentCreator();
        return builder.build();
    }

    /**
     * Differs from createFromCommonMessage only in the intent creator attached.
     */
    public static HeaderInfo createFromMessage(MailMessage mailMessage) {
        HeaderInfoBuilder builder = createMessageBuilder(mailMessage);
        builder.mIntentCreator = new ReadMessageIntentCreator();
        return builder.build();
    }

    public static HeaderInfo createFromCommonMessage(MailMessage mailMessage) {
        HeaderInfoBuilder builder = createMessageBuilder(mailMessage);
        builder.mIntentCreator = new ReadCommonMessageIntentCreator();
        return builder.build();
    }

    /**
     * Shared filling for both message factories, which then set the intent creator themselves.
     * getDate() must return a non-null date because its time is read directly. As with pushes, To
     * is empty and Cc is null.
     */
    private static HeaderInfoBuilder createMessageBuilder(MailMessage mailMessage) {
        HeaderInfoBuilder builder = new HeaderInfoBuilder();
        builder.mId = mailMessage.getId();
        builder.mSubject = mailMessage.getSubject();
        builder.mFrom = mailMessage.getFrom();
        builder.mTo = "";
        builder.mCc = null;
        builder.mMailCategory = mailMessage.getTransactionCategory();
        builder.mTime = mailMessage.getDate().getTime();
        builder.mHasAttachments = mailMessage.hasAttach();
        builder.mIsFlagged = mailMessage.isFlagged();
        builder.mIsNew = mailMessage.isUnread();
        builder.mFolderId = mailMessage.getFolderId();
        builder.mAccountName = mailMessage.getAccountName();
        builder.mThreadId = mailMessage.getMailThreadId();
        builder.mSendDate = mailMessage.getSendDate();
        builder.mIsNewsletter = mailMessage.isNewsletter();
        builder.mIsComparableWithMailMessage = true;
        builder.mSupportMailViewTabletLandscape = true;
        builder.mHasMultipleMessages = false;
        return builder;
    }

    /**
     * A thread with exactly one actual message opens that message through
     * ReadFirstThreadMessageIntentCreator; any other count opens the thread view with the
     * representation itself.
     */
    public static HeaderInfo createFromRepresentation(MailThreadRepresentation mailThreadRepresentation) {
        HeaderInfoBuilder builder = createThreadBuilder(mailThreadRepresentation);
        builder.mIntentCreator = hasOnlyOneMessage(mailThreadRepresentation) ? new ReadFirstThreadMessageIntentCreator() : new ViewThreadIntentCreator(mailThreadRepresentation);
        return builder.build();
    }

    /**
     * Same choice as createFromRepresentation, but a single-message thread opens through the
     * common-message action instead.
     */
    public static HeaderInfo createFromCommonRepresentation(MailThreadRepresentation mailThreadRepresentation) {
        HeaderInfoBuilder builder = createThreadBuilder(mailThreadRepresentation);
        builder.mIntentCreator = hasOnlyOneMessage(mailThreadRepresentation) ? new ReadCommonMessageIntentCreator() : new ViewThreadIntentCreator(mailThreadRepresentation);
        return builder.build();
    }

    /**
     * The header id is the thread's last message id. Account and thread id come from
     * getMailThread(), which must be non-null. The send date is fixed at 0, and such headers are
     * marked as not comparable with a MailMessage.
     */
    private static HeaderInfoBuilder createThreadBuilder(MailThreadRepresentation mailThreadRepresentation) {
        HeaderInfoBuilder builder = new HeaderInfoBuilder();
        builder.mId = mailThreadRepresentation.getLastMessageId();
        builder.mSubject = mailThreadRepresentation.getSubject();
        builder.mFrom = mailThreadRepresentation.getFrom();
        builder.mTo = mailThreadRepresentation.getTo();
        builder.mCc = mailThreadRepresentation.getCC();
        builder.mMailCategory = mailThreadRepresentation.getTransactionCategory();
        builder.mTime = mailThreadRepresentation.getDate().getTime();
        builder.mHasAttachments = mailThreadRepresentation.hasAttach();
        builder.mIsFlagged = mailThreadRepresentation.isFlagged();
        builder.mIsNew = mailThreadRepresentation.isUnread();
        builder.mFolderId = mailThreadRepresentation.getFolderId();
        builder.mAccountName = mailThreadRepresentation.getMailThread().getAccountName();
        builder.mThreadId = mailThreadRepresentation.getMailThread().getId();
        builder.mSendDate = 0;
        builder.mIsNewsletter = mailThreadRepresentation.isNewsletter();
        builder.mIsComparableWithMailMessage = false;
        // Both flags depend on the same count. With 1 message, tablet landscape is true and
        // multiple is false. With 3 messages, or with 0, tablet landscape is false and multiple is
        // true.
        builder.mSupportMailViewTabletLandscape = hasOnlyOneMessage(mailThreadRepresentation);
        builder.mHasMultipleMessages = !hasOnlyOneMessage(mailThreadRepresentation);
        return builder;
    }

    /**
     * createWrapper copies the wrapped thread id, so the override has to come after it. The intent
     * still carries wrappedInfo, including its own thread id.
     */
    public static HeaderInfo wrapWithThreadId(HeaderInfo wrappedInfo, String threadId) {
        HeaderInfoBuilder builder = createWrapper(wrappedInfo, new ReadThreadMessageIntentCreator());
        builder.mThreadId = threadId;
        return builder.build();
    }

    public static HeaderInfo wrapForReadThreadMessage(HeaderInfo wrappedInfo) {
        return createWrapper(wrappedInfo, new ReadThreadMessageIntentCreator()).build();
    }

    /**
     * The search and the activity flag travel in the SearchIntentCreator, which adds them as
     * extras next to the wrapped header.
     */
    public static HeaderInfo wrapWithSearchInfo(HeaderInfo wrappedInfo, MailboxSearch search,
                                                boolean isFromSearchActivity) {
        HeaderInfoBuilder builder = createWrapper(wrappedInfo, new SearchIntentCreator(search, isFromSearchActivity));
        return builder.build();
    }

    /**
     * Copies every field unchanged, so the new header looks like wrappedInfo. Its creator is bound
     * to wrappedInfo, so intents built from the copy carry the wrapped header rather than the
     * copy.
     */
    private static HeaderInfoBuilder createWrapper(HeaderInfo wrappedInfo, IntentCreator intentCreator) {
        HeaderInfoBuilder builder = new HeaderInfoBuilder();
        builder.mId = wrappedInfo.getMailMessageId();
        builder.mSubject = wrappedInfo.getSubject();
        builder.mFrom = wrappedInfo.getFrom();
        builder.mTo = wrappedInfo.getTo();
        builder.mCc = wrappedInfo.getCc();
        builder.mMailCategory = wrappedInfo.getMailCategory();
        builder.mTime = wrappedInfo.getTime();
        builder.mHasAttachments = wrappedInfo.hasAttachments();
        builder.mIsFlagged = wrappedInfo.isFlagged();
        builder.mIsNew = wrappedInfo.isNew();
        builder.mFolderId = wrappedInfo.getFolderId();
        builder.mAccountName = wrappedInfo.getAccountName();
        builder.mThreadId = wrappedInfo.getThreadId();
        builder.mSendDate = wrappedInfo.getSendDate();
        builder.mIsNewsletter = wrappedInfo.isNewsletter();
        builder.mIsComparableWithMailMessage = wrappedInfo.isComparableWithMailMessage();
        builder.mSupportMailViewTabletLandscape = wrappedInfo.supportMailViewTabletLandscape();
        builder.mHasMultipleMessages = wrappedInfo.hasMultipleMessages();
        builder.mIntentCreator = new IntentCreatorWrapper(intentCreator, wrappedInfo);
        return builder;
    }

    /**
     * True only for a count of exactly 1; both 0 and 2 or more give false.
     */
    private static boolean hasOnlyOneMessage(MailThreadRepresentation mailThreadRepresentation) {
        return mailThreadRepresentation.getMailThread().getActualMessagesCount() == 1;
    }
}
