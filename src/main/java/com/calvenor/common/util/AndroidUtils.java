/*
 * Static helpers for a phone-number check, showing and hiding the soft keyboard, a double-click
 * guard, an installed-package check, finding a view's activity and Wi-Fi detection. The
 * double-click guard keeps the last click's view id and time in static fields, so one guard is
 * shared by every caller in the process.
 */
package com.calvenor.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.regex.Pattern;

/**
 * Small helpers for input, clicks, installed apps and the network.
 */
public class AndroidUtils {
    /** A mainland China mobile number: 11 digits, starting 13 to 19. */
    private static final Pattern PHONE_NUM = Pattern.compile("^1[3-9]\\d{9}$");
    /** Two clicks on the same view closer than this count as one. */
    private static final long FAST_CLICK_INTERVAL = 1000;
    private static final String WEIXIN_PACKAGE = "com.tencent.mm";

    private static long lastClickTime;
    private static int lastClickViewId = View.NO_ID;

    public static boolean isPhoneNum(String phone) {
        // Null gives false. "13800000001" matches, but "12800000001" or any 12-digit number does
        // not.
        return phone != null && PHONE_NUM.matcher(phone).matches();
    }

    public static void showSoftKeyboard(View view) {
        // The view takes focus first, because the input method attaches to the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * True when the same view was clicked less than FAST_CLICK_INTERVAL ms ago.
     */
    public static boolean isFastDoubleClick(View view) {
        long now = SystemClock.elapsedRealtime();
        // For example, the same view clicked at 0 ms and again at 600 ms gives true. A third click
        // at 1700 ms gives false, since 1700 - 600 = 1100 is not under 1000. All views with no id
        // share View.NO_ID and count as the same view.
        boolean fast = view.getId() == lastClickViewId && now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickViewId = view.getId();
        // The time is updated on fast clicks too, so steady taps 600 ms apart stay blocked after
        // the first one.
        lastClickTime = now;
        return fast;
    }

    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * True when the WeChat app is installed.
     */
    public static boolean isWeixinAvilible(Context context) {
        // getPackageInfo throws NameNotFoundException when the package is absent, and that path
        // returns false.
        try {
            context.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The activity a view lives in, found through its context's wrappers; null if there is none.
     */
    public static Activity getActivityFromView(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // Each pass unwraps one layer. A base context that is not a ContextWrapper ends the
            // loop, and the method returns null.
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * True when the active network is Wi-Fi.
     */
    public static boolean isWifiEnv(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives false, and so does mobile data or any other network type.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
