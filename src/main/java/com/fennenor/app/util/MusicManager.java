/*
 * Plays one looping background track at a time through a single static MediaPlayer shared across
 * the app, with optional fades. play and pause share the current resource id and a whole-number
 * volume from 0 to 100. Fades run on a daemon Timer that moves that number by one per tick, and
 * updateVolume maps it onto the player's volume along a log curve. After pause, currentSong is -1,
 * so the next play of any track, even the same one, starts a new player.
 */
package com.fennenor.app.util;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class MusicManager {
    private static final float FLOAT_VOLUME_MAX = 1.0f;
    private static final float FLOAT_VOLUME_MIN = 0.0f;
    private static final int INT_VOLUME_MAX = 100;
    private static final int INT_VOLUME_MIN = 0;
    private static final String TAG = "MusicManager";
    private static MediaPlayer mediaPlayer;
    private static int iVolume;
    private static int currentSong;

    /**
     * Returns at once when resourceId is already the current track.
     */
    public static void play(Context context, final int fadeInterval, int resourceId) {
        if (currentSong == resourceId) {
            return;
        }

        // After a pause with a fade, blocks the calling thread, polling every 100 ms until the
        // fade-out ends and the player stops. Interrupts are swallowed and polling goes on.
        if (mediaPlayer != null && mediaPlayer.isPlaying() && currentSong == -1 && iVolume > INT_VOLUME_MIN) {
            while (true) {
                try {
                    Thread.sleep(100);

                    if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // The previous player, still playing if there was no fade-out, gives way to the new one.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        currentSong = resourceId;
        mediaPlayer = MediaPlayer.create(context, resourceId);
        mediaPlayer.setLooping(true);

        if (fadeInterval > 0) {
            iVolume = INT_VOLUME_MIN;
        } else {
            iVolume = INT_VOLUME_MAX;
        }

        updateVolume(0);

        mediaPlayer.start();

        if (fadeInterval > 0) {
            final Timer timer = new Timer(true);
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    updateVolume(1);

                    if (iVolume == INT_VOLUME_MAX) {
                        timer.cancel();
                        timer.purge();
                    }
                }
            };

            // A fade is 100 one-step ticks, so the period is fadeInterval / 100 ms: 2000 gives 20
            // ms ticks and about 2 s overall. Below 100 the division gives 0, raised to 1 ms
            // because Timer rejects a zero period.
            int delay = fadeInterval / 100;

            if (delay == 0) {
                delay = 1;
            }

            timer.schedule(timerTask, delay, delay);
        }
    }

    /**
     * Without a fade the volume drops to zero at once and the player keeps running silently until
     * the next play releases it. With a fade, the player is paused when the volume reaches zero.
     */
    public static void pause(int fadeInterval) {
        currentSong = -1;

        if (fadeInterval > 0) {
            iVolume = INT_VOLUME_MAX;
        } else {
            iVolume = INT_VOLUME_MIN;
        }

        updateVolume(0);

        if (fadeInterval > 0) {
            final Timer timer = new Timer(true);
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    updateVolume(-1);

                    if (iVolume == INT_VOLUME_MIN) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }

                        timer.cancel();
                        timer.purge();
                    }
                }
            };

            int delay = fadeInterval / 100;

            if (delay == 0) {
                delay = 1;
            }

            timer.schedule(timerTask, delay, delay);
        }
    }

    /**
     * Clamps to 0–100, then computes 1 − ln(100 − v) / ln(100). So v = 0 gives 0 and v = 50 about
     * 0.15. At v = 100, ln(0) is negative infinity, which makes the result infinity, clamped to 1.
     */
    private static void updateVolume(int change) {
        iVolume = iVolume + change;

        if (iVolume < INT_VOLUME_MIN) {
            iVolume = INT_VOLUME_MIN;
        } else if (iVolume > INT_VOLUME_MAX) {
            iVolume = INT_VOLUME_MAX;
        }

        float log1 = (float) (Math.log(INT_VOLUME_MAX - iVolume) / Math.log(INT_VOLUME_MAX));
        float volume = 1 - log1;

        if (volume < FLOAT_VOLUME_MIN) {
            volume = FLOAT_VOLUME_MIN;
        } else if (volume > FLOAT_VOLUME_MAX) {
            volume = FLOAT_VOLUME_MAX;
        }

        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }
}
