// Stand-in for ExoPlayer 2 (not served): named by Player.EventListener only.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
