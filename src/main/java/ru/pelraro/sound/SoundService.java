package ru.pelraro.sound;

import android.content.Context;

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
            instance = new SoundService(context.getApplicationContext());
        }
        return instance;
    }
}
