/*
 * Forwards a message to a java.util.logging Logger named after the tag, mapping Android's Log.INFO
 * to INFO and every other level, WARN included, to WARNING.
 */
package com.calvenor.basemvvm.network.interceptor.logging;

import android.util.Log;

class I {

    /**
     * Throws, so the class cannot be instantiated.
     */
    protected I() {
        throw new UnsupportedOperationException();
    }

    static void log(int level, String tag, String msg) {
        java.util.logging.Logger logger = java.util.logging.Logger.getLogger(tag);

        switch (level) {
            case Log.INFO:
                logger.log(java.util.logging.Level.INFO, msg);
                break;
            case Log.WARN:
                logger.log(java.util.logging.Level.WARNING, msg);
                break;
            default:
                logger.log(java.util.logging.Level.WARNING, msg);
                break;
        }
    }
}
