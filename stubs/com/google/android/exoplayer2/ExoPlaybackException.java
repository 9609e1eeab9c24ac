// Stand-in for ExoPlayer 2 (not served): the error reported when a source cannot be read.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(IOException cause) {
        super(cause);
    }
}
