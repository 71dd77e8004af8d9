package ru.pelraro.fragments.mailbox;

import java.util.List;

/**
 * Gives the shown items of a list by their ids.
 */
public interface MailItemsProvider {
    /**
     * The shown items of the type whose ids are listed, in list order.
     */
    <I> List<I> getItemsOfType(Class<I> type, List<String> ids);
}
