/*
 * Forwards error messages to Android's Log.e under the given tag.
 */
package com.calvenor.common.log;

import android.util.Log;

/**
 * 日志工具
 */
public class KLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
