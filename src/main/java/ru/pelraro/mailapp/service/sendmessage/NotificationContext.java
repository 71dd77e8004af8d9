package ru.pelraro.mailapp.service.sendmessage;

/**
 * The notification a send status belongs to, as the sending service keeps it; the statuses carry it through
 * unread.
 */
public final class NotificationContext {
}
