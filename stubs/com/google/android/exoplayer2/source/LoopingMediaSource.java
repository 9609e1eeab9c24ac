// Stand-in for ExoPlayer 2 (not served): repeats its source; with no count it loops without end, so playback
// never ends until the player is stopped or prepared again.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class LoopingMediaSource implements MediaSource {

    private final MediaSource childSource;

    public LoopingMediaSource(MediaSource childSource) {
        this.childSource = childSource;
    }

    @Override
    public boolean readToEnd() throws IOException {
        childSource.readToEnd();
        return false;
    }
}
