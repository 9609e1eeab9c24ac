// Stand-in for ExoPlayer 2 (not served): named by the app's data source factory; no transfer events are sent.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
