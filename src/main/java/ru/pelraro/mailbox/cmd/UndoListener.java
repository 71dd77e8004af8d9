package ru.pelraro.mailbox.cmd;

import ru.pelraro.sound.Sound;

/**
 * A screen that offers to undo an edit: it shows the text with an undo button, and plays the sound if one is
 * given.
 */
public interface UndoListener {

    void showUndo(MoveAction action, String text, Sound sound);

    void hideUndo();
}
