/*
 * Mail list entries expose identifiers and dispatch to a typed visitor.
 */
package ru.pelraro.mailbox.content;

public interface MailListItem<ID extends Comparable<ID>> extends Identifier<ID>, RawId<Integer> {
    <T> T acceptVisitor(MailListItemVisitor<T> visitor);
}
