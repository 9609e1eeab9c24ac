/*
 * Converts between the music stream's device-specific volume steps and a 0-100 scale using integer
 * arithmetic.
 */
package com.calvenor.app.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * The music stream's volume on a 0-100 scale.
 */
public class AudioMngHelper {

    private AudioManager audioManager;

    public AudioMngHelper(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The music volume as a share of its maximum, 0-100.
     */
    public int get100CurrentVolume() {
        // Truncates: 7 of 15 steps gives 700 / 15 = 46.
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Sets the music volume from a 0-100 value; values outside the scale are held at its ends.
     */
    public void setVoice100(int volume) {
        int value = Math.max(0, Math.min(100, volume));
        // Truncates back to whole steps: 46 with 15 steps gives 690 / 100 = 6. Flags 0 shows no
        // volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, 0);
    }
}
