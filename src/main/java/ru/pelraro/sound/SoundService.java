package ru.pelraro.sound;

import android.content.Context;
import android.media.AudioManager;

import ru.pelraro.ConfigurationHolder;

/**
 * Plays the app's short sound effects; one instance serves the process.
 */
public class SoundService {
    private static SoundService instance;

    private final Context context;

    private SoundService(Context context) {
        this.context = context;
    }

    public static synchronized SoundService getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the one instance never holds a screen alive.
            instance = new SoundService(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Plays the sound if the configuration switches it on.
     */
    public void play(Sound sound) {
        // The configuration is read on every play, so a changed setting applies to the next sound.
        if (ConfigurationHolder.from(context).getConfiguration().getEnabledSounds().contains(sound.getKey())) {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(sound.getEffect());
        }
    }
}
