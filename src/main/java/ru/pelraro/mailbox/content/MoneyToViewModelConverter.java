package ru.pelraro.mailbox.content;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Turns a message's money transfers into the view models of the attachments list.
 */
public class MoneyToViewModelConverter {

    private MoneyToViewModelConverter() {
    }

    /**
     * One model per transfer, in the collection's iteration order; an empty collection gives an
     * empty list.
     */
    public static List<MailAttacheMoney> convert(Collection<AttachMoney> money) {
        List<MailAttacheMoney> models = new ArrayList<>();
        for (AttachMoney attachMoney : money) {
            models.add(new MailAttacheMoney(attachMoney));
        }
        return models;
    }
}
