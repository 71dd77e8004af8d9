/*
 * Tests whether a list entry corresponds to the given header info. Messages match on message id,
 * thread representations on thread id, and threads or meta-threads never match.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import ru.pelraro.mailbox.content.header.HeaderInfo;

public class MailListItemHeaderMatcherVisitor implements MailListItemVisitor<Boolean> {

    @NonNull
    private final HeaderInfo mHeaderInfo;

    public MailListItemHeaderMatcherVisitor(@NonNull HeaderInfo headerInfo) {
        mHeaderInfo = headerInfo;
    }

    @Override
    public Boolean visitMessage(MailMessage message) {
        // The header's message id must be non-null, since equals is called on it.
        return mHeaderInfo.getMailMessageId().equals(message.getMailMessageId());
    }

    @Override
    public Boolean visitRepresentation(MailThreadRepresentation representation) {
        // A null or empty header thread id never matches, even when the representation's thread id
        // is empty as well.
        return !TextUtils.isEmpty(mHeaderInfo.getThreadId()) && mHeaderInfo.getThreadId().equals(representation.getMailThreadId());
    }

    @Override
    public Boolean visitThread(MailThread thread) {
        return false;
    }

    @Override
    public Boolean visitMetaThread(MetaThread metaThread) {
        return false;
    }
}
