/*
 * Carries one outgoing message from the compose screen to the send step. The account login, the
 * message type and the send reason are fixed by the constructor. Every other value starts unset:
 * null strings, no attachments and a false inline flag. These are filled in through setters that
 * return this, so calls chain in any order. Addresses and bodies are kept exactly as given, with
 * no parsing or checks.
 */
package ru.pelraro.mailbox.content;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.fragments.adapter.AttachmentsEditor;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageReason;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageType;

/**
 * A message as written, with what to do with it: its kind ({@link SendMessageType}) and whether it is sent or
 * kept as a draft ({@link SendMessageReason}). The sending-mode message is the one answered, forwarded or
 * redirected; the bundle message is the saved draft the message comes from.
 */
public class SendMessageParams {

    private final String mLogin;
    private final SendMessageType mSendMessageType;
    private final SendMessageReason mSendMessageReason;
    /**
     * Null unless set; a new message that answers, forwards or redirects no earlier one leaves it
     * so.
     */
    private String mSendingModeMessageId;
    /**
     * Null unless the message is opened from a saved draft.
     */
    private String mBundleMessageId;
    private String mFrom;
    private String mTo;
    /**
     * Cc and bcc are kept as one string each, in whatever form the caller joined the addresses.
     */
    private String mCc;
    private String mBcc;
    private String mSubject;
    /**
     * The plain and HTML bodies are set independently; nothing here keeps them in step, and either
     * may stay null.
     */
    private String mMessageBodyPlain;
    private String mMessageBodyHtml;
    /**
     * Only ever grows: addAttachment appends, keeping duplicates and nulls in order, and nothing
     * here removes an entry.
     */
    private final List<MailAttacheEntry> mAttachments = new ArrayList<>();
    /**
     * False unless set; nothing here derives it from the attachments.
     */
    private boolean mHasInlineAttaches;

    public SendMessageParams(String login, SendMessageType sendMessageType, SendMessageReason sendMessageReason) {
        mLogin = login;
        mSendMessageType = sendMessageType;
        mSendMessageReason = sendMessageReason;
    }

    public String getLogin() {
        return mLogin;
    }

    public SendMessageType getSendMessageType() {
        return mSendMessageType;
    }

    public SendMessageReason getSendMessageReason() {
        return mSendMessageReason;
    }

    public String getSendingModeMessageId() {
        return mSendingModeMessageId;
    }

    public SendMessageParams setSendingModeMessageId(String sendingModeMessageId) {
        mSendingModeMessageId = sendingModeMessageId;
        return this;
    }

    public String getBundleMessageId() {
        return mBundleMessageId;
    }

    public SendMessageParams setBundleMessageId(String bundleMessageId) {
        mBundleMessageId = bundleMessageId;
        return this;
    }

    public String getFrom() {
        return mFrom;
    }

    public SendMessageParams setFrom(String from) {
        mFrom = from;
        return this;
    }

    public String getTo() {
        return mTo;
    }

    public SendMessageParams setTo(String to) {
        mTo = to;
        return this;
    }

    public String getCc() {
        return mCc;
    }

    public SendMessageParams setCc(String cc) {
        mCc = cc;
        return this;
    }

    public String getBcc() {
        return mBcc;
    }

    public SendMessageParams setBcc(String bcc) {
        mBcc = bcc;
        return this;
    }

    public String getSubject() {
        return mSubject;
    }

    public SendMessageParams setSubject(String subject) {
        mSubject = subject;
        return this;
    }

    public String getMessageBodyPlain() {
        return mMessageBodyPlain;
    }

    public SendMessageParams setMessageBodyPlain(String messageBodyPlain) {
        mMessageBodyPlain = messageBodyPlain;
        return this;
    }

    public String getMessageBodyHtml() {
        return mMessageBodyHtml;
    }

    public SendMessageParams setMessageBodyHtml(String messageBodyHtml) {
        mMessageBodyHtml = messageBodyHtml;
        return this;
    }

    /**
     * Appends to the end, so attachments keep the order they were added in.
     */
    public SendMessageParams addAttachment(MailAttacheEntry attachment) {
        mAttachments.add(attachment);
        return this;
    }

    /**
     * A new editor over a copy of the attachments, so a send never changes these params.
     */
    public AttachmentsEditor createAttachmentsEditor() {
        return new AttachmentsEditor(mAttachments);
    }

    public boolean isHasInlineAttaches() {
        return mHasInlineAttaches;
    }

    public SendMessageParams setHasInlineAttaches(boolean hasInlineAttaches) {
        mHasInlineAttaches = hasInlineAttaches;
        return this;
    }
}
