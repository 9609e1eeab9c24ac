// Stand-in for ExoPlayer 2 (not served): a source the plain player reads.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {

    /**
     * Reads the source's data through its DataSource. Returns false when the source loops without
     * end, so playback never ends.
     */
    boolean readToEnd() throws IOException;
}
