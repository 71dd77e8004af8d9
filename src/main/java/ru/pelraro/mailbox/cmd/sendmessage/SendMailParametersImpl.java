/*
 * Holds the fields of a send request. Fields marked with Param describe POST parameters; where a
 * getter is named, that method supplies the value sent for the field. Subclasses override
 * getSendingModeParams to add their mode's entries, such as reply, forward, redirect, draft or
 * save, to the map sent as one complex parameter. The send command reads back the progress
 * listener and the sending-mode id, while the bundle id enters the request only when a subclass
 * puts it.
 */
package ru.pelraro.mailbox.cmd.sendmessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.fragments.adapter.AttachmentsEditor;
import ru.pelraro.mailbox.cmd.ProgressListenerHolder;
import ru.pelraro.mailbox.cmd.attachments.AttachmentProgress;
import ru.pelraro.mailbox.cmd.server.HttpMethod;
import ru.pelraro.mailbox.cmd.server.MailboxParams;
import ru.pelraro.mailbox.cmd.server.Param;
import ru.pelraro.mailbox.content.MailAttacheEntry;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * The send request's parameters for a new mail. Subclasses add what their kind of message needs through
 * {@link #getSendingModeParams()}: the message answered or forwarded, the draft to replace, keeping as a draft.
 */
public class SendMailParametersImpl extends MailboxParams implements SendMailEditableParameters {

    /**
     * Unlike the address, subject and body fields, account carries no optional flag.
     */
    @Param(method = HttpMethod.POST, name = "account")
    private String mAccount;
    @Param(method = HttpMethod.POST, name = "from", optional = true)
    private String mFrom;
    @Param(method = HttpMethod.POST, name = "to", optional = true)
    private String mTo;
    @Param(method = HttpMethod.POST, name = "cc", optional = true)
    private String mCc;
    @Param(method = HttpMethod.POST, name = "bcc", optional = true)
    private String mBcc;
    @Param(method = HttpMethod.POST, name = "subject", optional = true)
    private String mSubject;
    @Param(method = HttpMethod.POST, name = "body", optional = true)
    private String mMessageBodyPlain;
    @Param(method = HttpMethod.POST, name = "html", optional = true)
    private String mMessageBodyHtml;
    /**
     * A primitive, so it always has a value, false until set.
     */
    @Param(method = HttpMethod.POST, name = "inline_attaches")
    private boolean mHasInlineAttaches;
    /**
     * The editor object itself is not sent; getAttachPartIds turns it into the collection of part
     * ids.
     */
    @Param(method = HttpMethod.POST, name = "attach", type = Param.Type.COLLECTION, getter = "getAttachPartIds", optional = true)
    private AttachmentsEditor mAttachmentsEditor;
    /**
     * This Param sends the getSendingModeParams map, not the field; the id appears in that map
     * only when a subclass puts it, e.g. as "reply" or "forward".
     */
    @Param(method = HttpMethod.POST, type = Param.Type.COMPLEX_OBJECT, getter = "getSendingModeParams")
    private String mSendingModeMessageId;
    /**
     * No Param: it reaches the request only through a subclass, e.g. as "draft" via putIfSet.
     */
    private String mBundleMessageId;
    /**
     * Not a request parameter; the send command reads it to report the sending, sent and error
     * statuses, and reports nothing while it is null.
     */
    private ProgressListenerHolder<AttachmentProgress.AttachmentProgressListener> mProgressListener;

    public SendMailParametersImpl(MailboxContext mailboxContext) {
        super(mailboxContext);
    }

    /**
     * What this kind of message adds to the request; a new mail adds nothing.
     */
    protected Map<String, String> getSendingModeParams() {
        // A new LinkedHashMap on every call, so subclasses can add to what super returns and
        // entries keep the order they were put in.
        return new LinkedHashMap<>();
    }

    /**
     * A null value adds no key at all.
     */
    static void putIfSet(Map<String, String> params, String name, String value) {
        if (value != null) {
            params.put(name, value);
        }
    }

    /**
     * The part ids of the attachments taken from other messages (forwarded attachments).
     */
    List<String> getAttachPartIds() {
        // Null, not an empty list, when no editor was set; otherwise the part id of every
        // attachment the editor lists, in its order.
        if (mAttachmentsEditor == null) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (MailAttacheEntry attachment : mAttachmentsEditor.getAttachments()) {
            ids.add(attachment.getPartId());
        }
        return ids;
    }

    @Override
    public void setProgressListener(ProgressListenerHolder<AttachmentProgress.AttachmentProgressListener> progressListener) {
        mProgressListener = progressListener;
    }

    @Override
    public ProgressListenerHolder<AttachmentProgress.AttachmentProgressListener> getProgressListener() {
        return mProgressListener;
    }

    @Override
    public String getSendingModeMessageId() {
        return mSendingModeMessageId;
    }

    @Override
    public void setSendingModeMessageId(String sendingModeMessageId) {
        mSendingModeMessageId = sendingModeMessageId;
    }

    public String getBundleMessageId() {
        return mBundleMessageId;
    }

    @Override
    public void setBundleMessageId(String bundleMessageId) {
        mBundleMessageId = bundleMessageId;
    }

    @Override
    public void setMessageBodyPlain(String messageBodyPlain) {
        mMessageBodyPlain = messageBodyPlain;
    }

    @Override
    public void setMessageBodyHtml(String messageBodyHtml) {
        mMessageBodyHtml = messageBodyHtml;
    }

    @Override
    public void setSubject(String subject) {
        mSubject = subject;
    }

    @Override
    public void setCc(String cc) {
        mCc = cc;
    }

    @Override
    public void setBcc(String bcc) {
        mBcc = bcc;
    }

    @Override
    public void setTo(String to) {
        mTo = to;
    }

    @Override
    public void setFrom(String from) {
        mFrom = from;
    }

    @Override
    public void setAccount(String account) {
        mAccount = account;
    }

    @Override
    public void setAttachmentsEditor(AttachmentsEditor attachmentsEditor) {
        mAttachmentsEditor = attachmentsEditor;
    }

    @Override
    public void setHasInlineAttaches(boolean hasInlineAttaches) {
        mHasInlineAttaches = hasInlineAttaches;
    }
}
