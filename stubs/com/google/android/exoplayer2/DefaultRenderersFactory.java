// Stand-in for ExoPlayer 2 (not served): renderers are not used by the plain player.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {

    /**
     * The context is not kept or used.
     */
    public DefaultRenderersFactory(Context context) {
    }
}
