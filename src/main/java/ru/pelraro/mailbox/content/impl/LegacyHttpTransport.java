/*
 * Builds the HTTP commands used for sending mail, searching, fetching search suggestions and
 * loading mail lists. A send goes through a table of factories keyed by message type and send
 * reason. Each factory creates its own parameter object, attaches the caller's progress listener,
 * copies the shared fields from SendMessageParams with one common mapping, and wraps the result in
 * the matching send command. The other methods build their commands directly from their arguments.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.cmd.GetSearchSuggestionsCmd;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.ProgressListenerHolder;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.SearchSuggestionsCommand;
import ru.pelraro.mailbox.cmd.attachments.AttachmentProgress;
import ru.pelraro.mailbox.cmd.sendmessage.DraftEditSendMailParameters;
import ru.pelraro.mailbox.cmd.sendmessage.DraftNewEditSendMailParameters;
import ru.pelraro.mailbox.cmd.sendmessage.DraftReplySendMailParameters;
import ru.pelraro.mailbox.cmd.sendmessage.DraftSendMailParameters;
import ru.pelraro.mailbox.cmd.sendmessage.DraftSendMessageCmd;
import ru.pelraro.mailbox.cmd.sendmessage.DraftReplySendMessageCmd;
import ru.pelraro.mailbox.cmd.sendmessage.ForwardSendMailParameters;
import ru.pelraro.mailbox.cmd.sendmessage.ForwardSendMessageCmd;
import ru.pelraro.mailbox.cmd.sendmessage.NewMailSendMessageCmd;
import ru.pelraro.mailbox.cmd.sendmessage.RedirectParams;
import ru.pelraro.mailbox.cmd.sendmessage.RedirectSendMessageCmd;
import ru.pelraro.mailbox.cmd.sendmessage.ReplySendMailParameters;
import ru.pelraro.mailbox.cmd.sendmessage.ReplySendMessageCmd;
import ru.pelraro.mailbox.cmd.sendmessage.SendMailEditableParameters;
import ru.pelraro.mailbox.cmd.sendmessage.SendMailParametersImpl;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageReason;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageType;
import ru.pelraro.mailbox.cmd.server.LegacyGetSuggestionsCommand;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.cmd.server.SearchMailsRequestCommand;
import ru.pelraro.mailbox.cmd.server.SmartLoadRequestCommand;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.SendMessageParams;

public class LegacyHttpTransport extends HttpTransport {

    /**
     * Filled once in the constructor and only read afterwards by createSendCommand.
     */
    private final SendCommandFactoryBuilder mSendCommandFactoryBuilder = new SendCommandFactoryBuilder();

    /**
     * Registers thirteen (type, reason) pairs. REPLY, REPLY_ALL and SMART_REPLY share the same
     * reply factories. NEW_MAIL with reason DRAFT and DRAFT with reason DRAFT both map to
     * SendCommandDraftFactory. REDIRECT is registered only for reason NEW_MAIL.
     */
    public LegacyHttpTransport() {
        mSendCommandFactoryBuilder.addFactory(SendMessageType.NEW_MAIL, SendMessageReason.NEW_MAIL, new SendCommandNewMailNewMailFactory());
        mSendCommandFactoryBuilder.addFactory(SendMessageType.NEW_MAIL, SendMessageReason.DRAFT, new SendCommandDraftFactory());
        mSendCommandFactoryBuilder.addFactory(SendMessageType.REPLY, SendMessageReason.NEW_MAIL, new SendCommandReplyNewMailFactory());
        mSendCommandFactoryBuilder.addFactory(SendMessageType.REPLY, SendMessageReason.DRAFT, new SendCommandReplyDraftFactory());
        mSendCommandFactoryBuilder.addFactory(SendMessageType.REPLY_ALL, SendMessageReason.NEW_MAIL, new SendCommandReplyNewMailFactory());
        mSendCommandFactoryBuilder.addFactory(SendMessageType.REPLY_ALL, SendMessageReason.DRAFT, new SendCommandReplyDraftFactory());
        mSendCommandFactoryBuilder.addFactory(SendMessageType.SMART_REPLY, SendMessageReason.NEW_MAIL, new SendCommandReplyNewMailFactory());
        mSendCommandFactoryBuilder.addFactory(SendMessageType.SMART_REPLY, SendMessageReason.DRAFT, new SendCommandReplyDraftFactory());
        mSendCommandFactoryBuilder.addFactory(SendMessageType.REDIRECT, SendMessageReason.NEW_MAIL, new SendCommandRedirectNewMailFactory());
        mSendCommandFactoryBuilder.addFactory(SendMessageType.FORWARD, SendMessageReason.NEW_MAIL, new SendCommandForwardNewMailFactory());
        mSendCommandFactoryBuilder.addFactory(SendMessageType.FORWARD, SendMessageReason.DRAFT, new SendCommandForwardDraftFactory());
        mSendCommandFactoryBuilder.addFactory(SendMessageType.DRAFT, SendMessageReason.NEW_MAIL, new SendCommandDraftNewMailFactory());
        mSendCommandFactoryBuilder.addFactory(SendMessageType.DRAFT, SendMessageReason.DRAFT, new SendCommandDraftFactory());

    }


    @Override
    public CommandGroup createSendCommand(Context context, MailboxContext mailboxContext,
                                          SendMessageParams params,
                                          ProgressListenerHolder<AttachmentProgress.AttachmentProgressListener> applicationProgressListener) {
        // The key is the type and reason carried by params, so a send of type FORWARD with reason
        // DRAFT goes to SendCommandForwardDraftFactory. Each call creates a fresh parameter
        // object, so nothing is shared between two sends.
        return mSendCommandFactoryBuilder.getFactory(params.getSendMessageType(), params.getSendMessageReason())
                .createSendCommand(context, mailboxContext, params, applicationProgressListener);
    }

    @Override
    public Command<?, ?> createSearchCommand(Context context, MailboxContext mailBoxContext,
                                                             int countLoaded,
                                                             int countGet,
                                                             int countDeleted,
                                                             int folderId,
                                                             MailboxSearch searchAttributes) {
        // 1-based page number for pages of 100 items
        final int page = (countLoaded + countDeleted + 100) / 100;
        // The page size passed here must match the divisor above. Example: 150 loaded and 30
        // deleted gives (150 + 30 + 100) / 100 = 2, the second page; with nothing loaded the
        // result is page 1.
        SearchMailsRequestCommand.Params params = new SearchMailsRequestCommand.Params(
                mailBoxContext, page, 100, folderId, searchAttributes);
        return new SearchMailsRequestCommand(context, params);
    }

    @Override
    public Command<?, ?> createSearchSuggestionsCommand(Context context,
            MailboxContext mailboxContext) {
        return new SearchSuggestionsCommand(context, mailboxContext);
    }

    @Override
    public GetSearchSuggestionsCmd createGetSearchSuggestionsCmd(Context context,
                                                               MailboxContext mailboxContext,
                                                               String query) {
        // The legacy server request is built first and handed to GetSearchSuggestionsCmd, which
        // receives it as its inner command.
        final LegacyGetSuggestionsCommand getSuggestionsCommand = new LegacyGetSuggestionsCommand(context,
                new LegacyGetSuggestionsCommand.Params(mailboxContext, query));
        return new GetSearchSuggestionsCmd(context, mailboxContext, getSuggestionsCommand);
    }

    @Override
    public Command<?, ?> createSmartLoadCommand(Context context, LoadMailsParams<Long> params, RequestInitiator initiator) {
        // The initiator is passed through unchanged so the request command knows what triggered
        // the load.
        return new SmartLoadRequestCommand(context, params, initiator);
    }

    /**
     * Base for every factory in the table. It holds only the common field copy; each subclass
     * chooses the parameter type and the command that consumes it.
     */
    private static abstract class HttpSendCommandFactory implements SendCommandFactoryBuilder.SendCommandFactory {

        /**
         * Copies the recipients, sender, subject, both body forms, message ids and the
         * inline-attachment flag. The login becomes the account, and a new attachments editor is
         * created from params on each call. The progress listener is not touched here: each
         * subclass sets it just before calling map.
         */
        protected void map(SendMessageParams params, SendMailEditableParameters newMailParams) {
            newMailParams.setSendingModeMessageId(params.getSendingModeMessageId());
            newMailParams.setBundleMessageId(params.getBundleMessageId());
            newMailParams.setMessageBodyPlain(params.getMessageBodyPlain());
            newMailParams.setMessageBodyHtml(params.getMessageBodyHtml());
            newMailParams.setSubject(params.getSubject());
            newMailParams.setCc(params.getCc());
            newMailParams.setBcc(params.getBcc());
            newMailParams.setTo(params.getTo());
            newMailParams.setFrom(params.getFrom());
            newMailParams.setAccount(params.getLogin());
            newMailParams.setAttachmentsEditor(params.createAttachmentsEditor());
            newMailParams.setHasInlineAttaches(params.isHasInlineAttaches());
        }
    }

    /**
     * Handles a NEW_MAIL send with reason NEW_MAIL, sending a new message from the general
     * SendMailParametersImpl.
     */
    private static class SendCommandNewMailNewMailFactory extends HttpSendCommandFactory {

        @Override
        public CommandGroup createSendCommand(Context context, MailboxContext mailboxContext,
                                              SendMessageParams params,
                                              ProgressListenerHolder<AttachmentProgress.AttachmentProgressListener> applicationProgressListener) {
            final SendMailEditableParameters newMailParams = new SendMailParametersImpl(mailboxContext);
            newMailParams.setProgressListener(applicationProgressListener);
            map(params, newMailParams);
            return new NewMailSendMessageCmd(context, mailboxContext, newMailParams);
        }
    }

    /**
     * Shared by NEW_MAIL and DRAFT sends with reason DRAFT: parameters are
     * DraftEditSendMailParameters and the command is DraftSendMessageCmd.
     */
    private static class SendCommandDraftFactory extends HttpSendCommandFactory {

        @Override
        public CommandGroup createSendCommand(Context context, MailboxContext mailboxContext,
                                              SendMessageParams params,
                                              ProgressListenerHolder<AttachmentProgress.AttachmentProgressListener> applicationProgressListener) {
            final SendMailEditableParameters newMailParams = new DraftEditSendMailParameters(mailboxContext);
            newMailParams.setProgressListener(applicationProgressListener);
            map(params, newMailParams);
            return new DraftSendMessageCmd(context, mailboxContext, newMailParams);
        }
    }

    /**
     * Used for reason NEW_MAIL of REPLY, REPLY_ALL and SMART_REPLY alike, so the three reply kinds
     * differ here only by the values copied from params.
     */
    private static class SendCommandReplyNewMailFactory extends HttpSendCommandFactory {

        @Override
        public CommandGroup createSendCommand(Context context, MailboxContext mailboxContext,
                                              SendMessageParams params,
                                              ProgressListenerHolder<AttachmentProgress.AttachmentProgressListener> applicationProgressListener) {
            // ReplySendMailParameters is the parameter type that ReplySendMessageCmd consumes in
            // this pairing.
            final SendMailEditableParameters newMailParams = new ReplySendMailParameters(mailboxContext);
            newMailParams.setProgressListener(applicationProgressListener);
            map(params, newMailParams);
            return new ReplySendMessageCmd(context, mailboxContext, newMailParams);
        }
    }

    /**
     * Used for reason DRAFT of all three reply kinds, pairing DraftReplySendMailParameters with
     * DraftReplySendMessageCmd.
     */
    private static class SendCommandReplyDraftFactory extends HttpSendCommandFactory {

        @Override
        public CommandGroup createSendCommand(Context context, MailboxContext mailboxContext,
                                              SendMessageParams params,
                                              ProgressListenerHolder<AttachmentProgress.AttachmentProgressListener> applicationProgressListener) {
            final SendMailEditableParameters newMailParams = new DraftReplySendMailParameters(mailboxContext);
            newMailParams.setProgressListener(applicationProgressListener);
            map(params, newMailParams);
            return new DraftReplySendMessageCmd(context, mailboxContext, newMailParams);
        }
    }

    /**
     * The only factory registered for REDIRECT, pairing RedirectParams with
     * RedirectSendMessageCmd.
     */
    private static class SendCommandRedirectNewMailFactory extends HttpSendCommandFactory {

        @Override
        public CommandGroup createSendCommand(Context context, MailboxContext mailboxContext,
                                              SendMessageParams params,
                                              ProgressListenerHolder<AttachmentProgress.AttachmentProgressListener> applicationProgressListener) {
            final SendMailEditableParameters newMailParams = new RedirectParams(mailboxContext);
            newMailParams.setProgressListener(applicationProgressListener);
            map(params, newMailParams);
            return new RedirectSendMessageCmd(context, mailboxContext, newMailParams);
        }
    }

    /**
     * Handles FORWARD with reason NEW_MAIL through ForwardSendMailParameters and
     * ForwardSendMessageCmd.
     */
    private static class SendCommandForwardNewMailFactory extends HttpSendCommandFactory {

        @Override
        public CommandGroup createSendCommand(Context context, MailboxContext mailboxContext,
                                              SendMessageParams params,
                                              ProgressListenerHolder<AttachmentProgress.AttachmentProgressListener> applicationProgressListener) {
            SendMailEditableParameters newMailParams = new ForwardSendMailParameters(mailboxContext);
            newMailParams.setProgressListener(applicationProgressListener);
            map(params, newMailParams);
            return new ForwardSendMessageCmd(context, mailboxContext, newMailParams);
        }
    }

    /**
     * FORWARD with reason DRAFT does not use the forward command. It builds
     * DraftNewEditSendMailParameters and sends them through DraftSendMessageCmd, the same command
     * the draft factories use.
     */
    private static class SendCommandForwardDraftFactory extends HttpSendCommandFactory {

        @Override
        public CommandGroup createSendCommand(Context context, MailboxContext mailboxContext,
                                              SendMessageParams params,
                                              ProgressListenerHolder<AttachmentProgress.AttachmentProgressListener> applicationProgressListener) {
            final SendMailEditableParameters newMailParams = new DraftNewEditSendMailParameters(mailboxContext);
            newMailParams.setProgressListener(applicationProgressListener);
            map(params, newMailParams);
            return new DraftSendMessageCmd(context, mailboxContext, newMailParams);
        }
    }

    /**
     * Handles DRAFT with reason NEW_MAIL, using DraftSendMailParameters with DraftSendMessageCmd.
     */
    private static class SendCommandDraftNewMailFactory extends HttpSendCommandFactory {

        @Override
        public CommandGroup createSendCommand(Context context, MailboxContext mailboxContext,
                                              SendMessageParams params,
                                              ProgressListenerHolder<AttachmentProgress.AttachmentProgressListener> applicationProgressListener) {
            final SendMailEditableParameters newMailParams = new DraftSendMailParameters(mailboxContext);
            newMailParams.setProgressListener(applicationProgressListener);
            map(params, newMailParams);
            return new DraftSendMessageCmd(context, mailboxContext, newMailParams);
        }
    }
}
