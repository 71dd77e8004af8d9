/*
 * Creates Sound values, each pairing a configuration switch key with an AudioManager effect
 * constant; each call returns a new Sound. Spam and move-to-trash share the delete keypress effect
 * but have separate keys, so each can be switched on or off on its own.
 */
package ru.pelraro.sound;

import android.media.AudioManager;

import ru.pelraro.mailbox.content.Configuration;

/**
 * The app's sounds.
 */
public final class SoundEffect {

    private SoundEffect() {
    }

    public static Sound itemSelection() {
        return new Sound(Configuration.SoundKey.SELECT, AudioManager.FX_KEY_CLICK);
    }

    public static Sound spam() {
        return new Sound(Configuration.SoundKey.SPAM, AudioManager.FX_KEYPRESS_DELETE);
    }

    /**
     * The sound of mails leaving for the trash.
     */
    public static Sound getMoveSound() {
        return new Sound(Configuration.SoundKey.REMOVE, AudioManager.FX_KEYPRESS_DELETE);
    }
}
