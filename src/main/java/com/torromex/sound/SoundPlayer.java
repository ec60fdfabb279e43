/*
 * Plays game audio on Android, with one looping background track on a MediaPlayer and short
 * effects on a SoundPool. init must run first; it creates the single instance that getPlayer
 * returns. Effects are preloaded with loadSounds, which records each raw resource's pool sample
 * id, and playSound looks that id up. A stored on/off switch, default on, blocks effects at play
 * time and mutes the background track by setting its volume to zero. switchSound flips the switch,
 * and setBackgroundResource reapplies it after every track start.
 */
package com.torromex.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public class SoundPlayer {

    private static final String LOG_TAG = SoundPlayer.class.getSimpleName();
    /**
     * Key in the sound.prefs preferences file holding the on/off switch; every read defaults to
     * true, so a missing key means enabled.
     */
    private static final String PREFS_KEY_SOUND_ENABLED = "snd_enabled";
    private static final String PREFERNCES_NAME = "sound.prefs";

    private static final int MAX_STREAM = 10;

    private static SoundPlayer player;

    /**
     * Maps raw resource id to SoundPool sample id; a present key lets playSoundWithVolume play
     * that resource and stops loadSounds from loading it twice.
     */
    private final ConcurrentHashMap<Integer, Integer> loadingResource = new ConcurrentHashMap<>();
    @Nullable
    private MediaPlayer mediaPlayer;
    @NonNull
    private SoundPool soundPool;

    @Nullable
    private Context context;

    /**
     * Private, so instances come only through init; it builds the pool for the running API level
     * and then applies the stored switch.
     */
    private SoundPlayer(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(MAX_STREAM);
            soundPool = builder.build();

        } else if (Build.VERSION.SDK_INT < 21) {
            //noinspection deprecation
            soundPool = new SoundPool(MAX_STREAM, AudioManager.STREAM_MUSIC, 0);

        } else {
            SoundPool.Builder soundPoolBuilder = new SoundPool.Builder();
            soundPoolBuilder.setMaxStreams(MAX_STREAM);
            AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
            audioAttributesBuilder.setUsage(AudioAttributes.USAGE_GAME);
            soundPoolBuilder.setAudioAttributes(audioAttributesBuilder.build());
            soundPool = soundPoolBuilder.build();
        }

        checkSound();
    }

    /**
     * Turns the stored switch into background volume: full when enabled, zero when disabled, while
     * playback keeps running either way.
     */
    private void checkSound() {
        if (isSoundEnabled()) {
            resumeAllSound();
        } else {
            pauseAllSound();
        }
    }

    /**
     * Creates the instance on the first call only; later calls keep the first context and ignore
     * their own.
     */
    public static void init(@NonNull Context context) {
        if (player == null) {
            player = new SoundPlayer(context);
        }
    }

    public static SoundPlayer getPlayer() {
        return player;
    }

    /**
     * The first call creates the MediaPlayer from the resource and starts it; later calls reuse
     * that player, resetting it and loading the new resource through its file descriptor.
     */
    public void setBackgroundResource(@RawRes final int resource) {

        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(context, resource);
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }

            if (mediaPlayer != null) {
                mediaPlayer.setVolume(1, 1);
                mediaPlayer.setLooping(true); // зацикливаем
                mediaPlayer.start();

                // on API 21-22 the track is restarted manually when playback completes
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // The restart listener calls this method again, which then takes the reuse
                    // branch and reloads the same resource.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            setBackgroundResource(resource);
                        }
                    });
                }
                // The lines above set full volume, so this mutes the track again when sound is
                // switched off.
                checkSound();
            }
        } else {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(resource);
            try {
                // reset returns the player to idle, which setDataSource needs; prepare then loads
                // synchronously before start.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                mediaPlayer.prepare();
                mediaPlayer.setVolume(1, 1);
                mediaPlayer.setLooping(true); // зацикливаем
                mediaPlayer.start();
                // on API 21-22 the track is restarted manually when playback completes
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            setBackgroundResource(resource);
                        }
                    });
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "Load background fail", e);
            } finally {
                try {
                    afd.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Close background descriptor fail", e);
                }
            }
            // Reapplies the mute state after start at volume 1, as in the first branch.
            checkSound();
        }
    }

    /**
     * Mutes instead of pausing, so the track keeps its position and resumeAllSound only restores
     * volume.
     */
    public void pauseAllSound() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0, 0);
        }

    }

    /**
     * Stops at the current position without touching volume or the switch; resumeBackgroundSound
     * continues at whatever volume was last set.
     */
    public void pauseBackgroundSound() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void resumeAllSound() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(1, 1);
        }
    }

    public void resumeBackgroundSound() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void loadSounds(@RawRes final int... resources) {
        for (int resource : resources) {
            if (!loadingResource.containsKey(resource)) {
                int id = soundPool.load(context, resource, 1);
                loadingResource.put(resource, id);
            }
        }
    }

    /**
     * Drops the mapping, then frees the sample; ids never loaded are ignored.
     */
    public void unloadSounds(@RawRes final int... resources) {
        for (int resource : resources) {
            if (loadingResource.containsKey(resource)) {
                int id = loadingResource.get(resource);
                loadingResource.remove(resource);
                soundPool.unload(id);
            }
        }
    }

    public void playSound(@RawRes int resource) {
        playSoundWithVolume(resource, 1f);
    }

    /**
     * Plays only resources passed to loadSounds earlier, otherwise logs the id; one volume serves
     * both channels.
     */
    public void playSoundWithVolume(@RawRes int resource, float volume) {
        if (context == null) {
            Log.e(LOG_TAG, "First, call the SoundPlayer.init(Context context)");
        } else if (!loadingResource.containsKey(resource)) {
            Log.e(LOG_TAG, "First, download resource with loadSounds(). Resource: " + resource);
        } else {
            int id = loadingResource.get(resource);
            playSoundWithId(id, volume);
        }
    }

    /**
     * The switch is read at each play; priority 0, no loop and rate 1 play the sample once at
     * normal speed.
     */
    private void playSoundWithId(int id, float volume) {
        if (isSoundEnabled()) {
            soundPool.play(id, volume, volume, 0, 0, 1f);
        }
    }

    /**
     * Sets both channels without reading the switch; the next checkSound or switchSound call
     * overrides it.
     */
    public void setBackgroundSoundVolume(float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Reads the switch, stores its inverse and applies the new state: true becomes false and
     * mutes, false becomes true and restores volume 1.
     */
    public void switchSound() {
        SharedPreferences prefs = context.getSharedPreferences(PREFERNCES_NAME, Context.MODE_PRIVATE);
        boolean soundEnabled = prefs.getBoolean(PREFS_KEY_SOUND_ENABLED, true);
        prefs.edit().putBoolean(PREFS_KEY_SOUND_ENABLED, !soundEnabled).apply();
        if (soundEnabled) {
            pauseAllSound();
        } else {
            resumeAllSound();
        }
    }

    public boolean isSoundEnabled() {
        return context.getSharedPreferences(PREFERNCES_NAME, Context.MODE_PRIVATE).getBoolean(PREFS_KEY_SOUND_ENABLED, true);
    }
}
