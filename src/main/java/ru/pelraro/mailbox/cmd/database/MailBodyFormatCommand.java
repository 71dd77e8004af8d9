/*
 * Produces a formatted message body by chaining at most two commands in one group. When the given
 * content has no HTML body, it first queues SelectMailContent to load the HTML, and once that is
 * loaded it queues the format command on the fetched content. Otherwise it queues the format
 * command right away. The formatted string is stored on the current content, which is then set as
 * the group's OK result.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;
import android.text.TextUtils;

import javax.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailMessageContent;

/**
 * Класс-фасад, форматирует тело письма.
 * <p/>
 * Если письмо не содержит html, сначала его содержимое выбирается из базы,
 * затем начинается форматирование; если содержит -- форматирование начинается сразу.
 */
public class MailBodyFormatCommand extends CommandGroup {

    private final Context context;
    private MailMessageContent content;

    public MailBodyFormatCommand(Context context, MailMessageContent content, String login) {
        this.context = context;
        this.content = content;
        if (TextUtils.isEmpty(content.getBodyHTML())) {
            addCommand(new SelectMailContent(context, new SelectMailContent.a(content.getId(), login, SelectMailContent.ContentType.HTML)));
        } else {
            addCommand(new FormatAndUpdateMailMessageBodyColumnCommand(context, content));
        }
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) {
        T result = super.onExecuteCommand(command, context);

        // If the select yields no item or no HTML, nothing more is queued and this method sets no
        // result.
        if (command instanceof SelectMailContent && result != null) {
            MailMessageContent content = (MailMessageContent) ((AsyncDbHandler.CommonResponse<?, ?>) result).getItem();
            if (content != null && content.getBodyHTML() != null) {
                this.content = content;
                addCommand(new FormatAndUpdateMailMessageBodyColumnCommand(this.context, content));
            }
        } else if (command instanceof FormatAndUpdateMailMessageBodyColumnCommand && result != null) {
            String formattedBody = (String) ((AsyncDbHandler.CommonResponse<?, ?>) result).getObj();
            // When the select path ran, content is the fetched object, because it replaced the
            // field above.
            content.setFormattedBody(formattedBody);
            setResult(new CommandStatus.OK<>(content));
        }
        return result;
    }
}
