/*
 * Wraps the system AudioManager's focus calls for STREAM_MUSIC around one fixed internal listener.
 * Because of that, the caller's change listener can be swapped at any time without a new focus
 * request.
 */
package com.calvenor.app.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and releases audio focus for the music stream. The result of each request goes to the
 * OnHandleResultListener, focus changes to the listener set last.
 */
public class AudioFocusManager {

    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener;
    private OnHandleResultListener onHandleResultListener;

    /**
     * The one listener registered with the system, so releasing abandons the same focus request.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener = focusChange -> {
        // Read at each change, so a listener set after requestFocus still receives later changes;
        // with none set, changes are dropped.
        if (onAudioFocusChangeListener != null) {
            onAudioFocusChangeListener.onAudioFocusChange(focusChange);
        }
    };

    public AudioFocusManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setOnAudioFocusChangeListener(AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener) {
        this.onAudioFocusChangeListener = onAudioFocusChangeListener;
    }

    public void setOnHandleResultListener(OnHandleResultListener onHandleResultListener) {
        this.onHandleResultListener = onHandleResultListener;
    }

    public void requestFocus() {
        // Uses the stream-based request; the returned code, granted or failed, goes to the result
        // listener unchanged and is not kept.
        int result = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (onHandleResultListener != null) {
            onHandleResultListener.onHandleResult(result);
        }
    }

    public void releaseAudioFocus() {
        // Abandons the request registered with focusChangeListener; since requestFocus always
        // passes that same object, repeated requests and one release match up.
        audioManager.abandonAudioFocus(focusChangeListener);
    }

    /**
     * Receives the result of requestFocus, for example AudioManager.AUDIOFOCUS_REQUEST_GRANTED.
     */
    public interface OnHandleResultListener {
        void onHandleResult(int state);
    }
}
