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
}
