package ru.pelraro.mailbox.cmd;

/**
 * Listener для уведомления пользователей о завершении той или иной команды
 */
public interface SingleCompleteListener {

    <T> void onSingleComplete(Command<?, T> command, T result);

}
