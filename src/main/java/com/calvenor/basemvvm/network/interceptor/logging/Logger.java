/*
 * Declares one logging callback taking a level, a tag and a message, with DEFAULT as a ready-made
 * instance.
 */
package com.calvenor.basemvvm.network.interceptor.logging;

import okhttp3.internal.platform.Platform;

public interface Logger {
    /** Writes messages through OkHttp's platform logger. */
    Logger DEFAULT = new Logger()  {
        @Override
        public void log(int level, String tag, String message) {
            // The tag is dropped and no throwable is passed.
            Platform.get().log(level, message, null);
        }
    };

    void log(int level, String tag, String message);
}
