/*
 * Lets a transport fill in a send request from the written message through setters. Of these
 * values, the sending command reads back only the progress listener and the sending-mode message
 * id. The sending-mode id names the message answered, forwarded or redirected, and the bundle id
 * names a saved draft. Through this interface the bundle id can only be set.
 */
package ru.pelraro.mailbox.cmd.sendmessage;

import ru.pelraro.fragments.adapter.AttachmentsEditor;
import ru.pelraro.mailbox.cmd.ProgressListenerHolder;
import ru.pelraro.mailbox.cmd.attachments.AttachmentProgress;

/**
 * The parameters of a send request as a transport fills them in from the written message.
 */
public interface SendMailEditableParameters {

    void setProgressListener(ProgressListenerHolder<AttachmentProgress.AttachmentProgressListener> progressListener);

    ProgressListenerHolder<AttachmentProgress.AttachmentProgressListener> getProgressListener();

    String getSendingModeMessageId();

    void setSendingModeMessageId(String sendingModeMessageId);

    void setBundleMessageId(String bundleMessageId);

    void setMessageBodyPlain(String messageBodyPlain);

    void setMessageBodyHtml(String messageBodyHtml);

    void setSubject(String subject);

    void setCc(String cc);

    void setBcc(String bcc);

    void setTo(String to);

    void setFrom(String from);

    void setAccount(String account);

    void setAttachmentsEditor(AttachmentsEditor attachmentsEditor);

    void setHasInlineAttaches(boolean hasInlineAttaches);
}
