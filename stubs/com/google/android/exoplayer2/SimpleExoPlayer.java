// Stand-in for ExoPlayer 2 (not served): a plain player. prepare reads the whole source through its
// DataSource on the main Looper, then reports READY and, while playWhenReady is set, ENDED. Audio is
// not decoded or sounded. A source that cannot be read reports onPlayerError and goes IDLE.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    /**
     * True while the prepared source loops without end, so it never reaches ENDED.
     */
    private boolean endless;
    /**
     * Raised by every prepare and stop; a posted step left from an earlier one then does nothing.
     */
    private int generation;

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void prepare(MediaSource mediaSource) {
        final int prepared = ++generation;
        endless = false;
        setState(STATE_BUFFERING);
        handler.post(() -> {
            if (prepared != generation) {
                return;
            }
            try {
                // The whole source is read here, on the main thread, unlike ExoPlayer, which loads
                // media on its own thread.
                endless = !mediaSource.readToEnd();
            } catch (IOException e) {
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerError(new ExoPlaybackException(e));
                }
                setState(STATE_IDLE);
                return;
            }
            setState(STATE_READY);
            playToEnd();
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        // No listener is told of this change, unlike ExoPlayer, which calls onPlayerStateChanged
        // when playWhenReady changes.
        this.playWhenReady = playWhenReady;
        if (playbackState == STATE_READY) {
            playToEnd();
        }
    }

    /**
     * Stops playback and drops any pending step; the state becomes IDLE.
     */
    public void stop(boolean reset) {
        // The reset argument is ignored.
        generation++;
        endless = false;
        setState(STATE_IDLE);
    }

    private void playToEnd() {
        if (!playWhenReady || endless) {
            return;
        }
        final int playing = generation;
        handler.post(() -> {
            if (playing == generation && playbackState == STATE_READY) {
                setState(STATE_ENDED);
            }
        });
    }

    private void setState(int state) {
        if (state == playbackState) {
            return;
        }
        playbackState = state;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
