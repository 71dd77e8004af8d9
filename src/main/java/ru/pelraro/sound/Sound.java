package ru.pelraro.sound;

import ru.pelraro.mailbox.content.Configuration;

/**
 * A short sound the app plays: one of the system's sound effects, under the configuration key that switches it on.
 */
public class Sound {
    private final Configuration.SoundKey key;
    private final int effect;

    /**
     * Package-private, so sounds are made only inside this package, by SoundEffect's factories.
     */
    Sound(Configuration.SoundKey key, int effect) {
        this.key = key;
        this.effect = effect;
    }

    public Configuration.SoundKey getKey() {
        return key;
    }

    public int getEffect() {
        return effect;
    }
}
