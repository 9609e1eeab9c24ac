/*
 * Stand-in for umeng analytics' MobclickAgent (not served): a plain one that writes each
 * analytics event to the log instead of sending it.
 */
package com.umeng.analytics;

import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onProfileSignIn(String id) {
        Log.i(TAG, "profile sign in: " + id);
    }

    public static void onPageStart(String page) {
        Log.i(TAG, "page start: " + page);
    }

    public static void onPageEnd(String page) {
        Log.i(TAG, "page end: " + page);
    }
}
