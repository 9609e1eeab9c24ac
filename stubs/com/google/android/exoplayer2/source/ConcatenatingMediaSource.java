// Stand-in for ExoPlayer 2 (not served): plays its sources one after another, in order.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class ConcatenatingMediaSource implements MediaSource {

    private final MediaSource[] mediaSources;

    public ConcatenatingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }

    @Override
    public boolean readToEnd() throws IOException {
        for (MediaSource mediaSource : mediaSources) {
            if (!mediaSource.readToEnd()) {
                return false;
            }
        }
        return true;
    }
}
