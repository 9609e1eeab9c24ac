// Stand-in for ExoPlayer 2 (not served): named by Player.EventListener only.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
