/*
 * Process-wide singleton that loads one key tone into a SoundPool and plays it on request. The
 * static soundEnabled flag, read from settings when the instance is built, gates play, and stop
 * halts the last stream that play started.
 */
package com.drarotra.lockscreen.photo.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.os8.lockscreen.photo.R;
import com.drarotra.lockscreen.photo.controller.ControllerSettings;

public class SoundPlayer {
    SoundPool soundPool = null;
    int soundId = -1;
    int playingStreamId = 0;
    public static boolean soundEnabled = true;
    private static SoundPlayer instance = null;

    /**
     * Loads the key tone and reads whether sound is enabled.
     */
    private SoundPlayer(final Context context) {
        if (Build.VERSION.SDK_INT >= 21) {
            final AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            // One stream at a time, so a new key tone replaces one that is still playing.
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .setAudioAttributes(audioAttributes)
                    .build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }

        // SoundPool loads asynchronously, so a play call made before loading ends can fail without
        // sound.
        soundId = soundPool.load(context, R.raw.tone, 1);
        soundEnabled = ControllerSettings.isSoundEnabled(context);

    }

    public static SoundPlayer getInstance(final Context context) {
        // Only the first caller's context is used; later contexts are ignored.
        if (instance == null) {
            instance = new SoundPlayer(context);
        }

        return instance;
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
        }
    }

    public void stop() {
        if (soundPool != null) {
            soundPool.stop(playingStreamId);
        }
    }

    public void stopAndRelease() {
        stop();
        release();
    }

    public void play() {
        if (soundEnabled) {
            // Half volume on both channels, no loop and normal rate; the returned stream id, zero
            // when playback fails, is kept for stop.
            playingStreamId = soundPool.play(soundId, 0.5f, 0.5f, 1, 0, 1.0f);
        }
    }
}
