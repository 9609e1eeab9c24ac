// Stand-in for ExoPlayer 2 (not served): track selection is not used by the plain player.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
