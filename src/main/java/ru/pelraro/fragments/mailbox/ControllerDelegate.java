package ru.pelraro.fragments.mailbox;

/**
 * The screen that a list controller works for; the controller shows its messages through it.
 */
public interface ControllerDelegate extends SnackbarHolder {
}
