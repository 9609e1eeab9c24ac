// Stand-in for ExoPlayer 2 (not served): builds the plain player; the factories and controls are not used.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory, DefaultTrackSelector trackSelector, DefaultLoadControl loadControl) {
        // All three arguments are ignored, unlike ExoPlayer, which builds the player from them.
        return new SimpleExoPlayer();
    }
}
