// Stand-in for ExoPlayer 2 (not served): a readable source of bytes.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface DataSource {

    /**
     * Returns nothing here, unlike ExoPlayer, where open returns the length that can be read.
     */
    void open(DataSpec dataSpec) throws IOException;

    /**
     * Returns the number of bytes read, or -1 at the end of the data.
     */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
