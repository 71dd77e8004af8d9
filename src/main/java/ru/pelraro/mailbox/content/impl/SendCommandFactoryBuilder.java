package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.ProgressListenerHolder;
import ru.pelraro.mailbox.cmd.attachments.AttachmentProgress;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageReason;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageType;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.SendMessageParams;

/**
 * The send command factories of a transport, one for each pair of message type and send reason.
 */
public class SendCommandFactoryBuilder {

    /**
     * EnumMaps: put with a null type or reason throws NullPointerException; get with null returns
     * null.
     */
    private final Map<SendMessageType, Map<SendMessageReason, SendCommandFactory>> mFactories =
            new EnumMap<>(SendMessageType.class);

    public void addFactory(SendMessageType type, SendMessageReason reason, SendCommandFactory factory) {
        // The inner map for a type is made on its first factory.
        Map<SendMessageReason, SendCommandFactory> byReason = mFactories.get(type);
        if (byReason == null) {
            byReason = new EnumMap<>(SendMessageReason.class);
            mFactories.put(type, byReason);
        }
        // A second factory for the same pair replaces the first.
        byReason.put(reason, factory);
    }

    /**
     * The factory of the pair, or null when none was added for it.
     */
    public SendCommandFactory getFactory(SendMessageType type, SendMessageReason reason) {
        Map<SendMessageReason, SendCommandFactory> byReason = mFactories.get(type);
        // Null both for a type with no factories and for a known type without this reason.
        return byReason == null ? null : byReason.get(reason);
    }

    /**
     * Makes the command that sends a message of one type and reason.
     */
    public interface SendCommandFactory {
        CommandGroup createSendCommand(Context context, MailboxContext mailboxContext, SendMessageParams params,
                                       ProgressListenerHolder<AttachmentProgress.AttachmentProgressListener> applicationProgressListener);
    }
}
