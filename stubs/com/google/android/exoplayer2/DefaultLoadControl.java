// Stand-in for ExoPlayer 2 (not served): load control is not used by the plain player.
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
