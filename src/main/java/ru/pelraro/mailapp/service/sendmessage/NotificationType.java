package ru.pelraro.mailapp.service.sendmessage;

/**
 * Where a message being sent stands: on its way, sent, or not sent.
 */
public enum NotificationType {
    /**
     * A message moves from SENDING to either SENT or ERROR.
     */
    SENDING, SENT, ERROR
}
