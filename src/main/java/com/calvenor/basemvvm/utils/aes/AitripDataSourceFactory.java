/*
 * Builds player DataSources that read a local file straight from disk. open turns the requested
 * uri's path into a FileInputStream, read copies bytes from it, and close releases it. Each
 * createDataSource call returns a new source with its own stream, so sources are never shared
 * between players.
 */
package com.calvenor.basemvvm.utils.aes;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Data sources for the book audio files in the vendor cache, named by their local path. No key is
 * given, so the files are read as they are stored.
 */
public class AitripDataSourceFactory implements DataSource.Factory {

    /**
     * The arguments are not stored, so every source built is the same plain file reader.
     */
    public AitripDataSourceFactory(Context context, String userAgent, TransferListener listener) {
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private InputStream inputStream;

            @Override
            public void open(DataSpec dataSpec) throws IOException {
                inputStream = new FileInputStream(dataSpec.uri.getPath());
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) throws IOException {
                // At end of file FileInputStream returns -1, which the player takes as the end of
                // input.
                return inputStream.read(buffer, offset, readLength);
            }

            @Override
            public void close() throws IOException {
                // The stream is null after a close, so a second close does nothing.
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            }
        };
    }
}
