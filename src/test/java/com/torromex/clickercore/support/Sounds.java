package com.torromex.clickercore.support;

import android.media.MediaPlayer;
import android.media.SoundPool;

import com.torromex.sound.SoundPlayer;

import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** What the game's SoundPlayer makes heard: its effects pool and its music player. */
public final class Sounds {
    private Sounds() {
    }

    /** Whether the effect played since the record was last cleared. */
    public static boolean played(int rawId) {
        return effects().wasResourcePlayed(rawId);
    }

    /** Clears the record of played effects. */
    public static void forget() {
        effects().clearPlayed();
    }

    /** The background music player, or null before the music started. */
    public static MediaPlayer music() {
        return (MediaPlayer) field("mediaPlayer");
    }

    private static ShadowSoundPool effects() {
        return shadowOf((SoundPool) field("soundPool"));
    }

    private static Object field(String name) {
        try {
            Field field = SoundPlayer.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(SoundPlayer.getPlayer());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
