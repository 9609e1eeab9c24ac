// Stand-in for ExoPlayer 2 (not served): reads a raw resource named by a "rawresource:///<id>" Uri. Opening
// again reopens it from the start.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class RawResourceDataSource implements DataSource {

    public static Uri buildRawResourceUri(int rawResourceId) {
        return Uri.parse("rawresource:///" + rawResourceId);
    }

    private final Context context;
    private Uri uri;
    private InputStream inputStream;

    public RawResourceDataSource(Context context) {
        this.context = context;
    }

    @Override
    public void open(DataSpec dataSpec) throws RawResourceDataSourceException {
        close();
        try {
            // Unlike ExoPlayer, the Uri's scheme is not checked; only the last path segment must
            // parse as an int.
            inputStream = context.getResources().openRawResource(Integer.parseInt(dataSpec.uri.getLastPathSegment()));
        } catch (NumberFormatException | Resources.NotFoundException e) {
            throw new RawResourceDataSourceException(e);
        }
        uri = dataSpec.uri;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return inputStream.read(buffer, offset, readLength);
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() {
        if (inputStream != null) {
            try {
                // A failure to close is dropped, where ExoPlayer throws
                // RawResourceDataSourceException.
                inputStream.close();
            } catch (IOException e) {
                // nothing more to release
            }
            inputStream = null;
        }
    }

    public static class RawResourceDataSourceException extends IOException {
        RawResourceDataSourceException(Throwable cause) {
            super(cause);
        }
    }
}
