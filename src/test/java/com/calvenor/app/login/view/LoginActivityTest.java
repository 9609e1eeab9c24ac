/*
 * Tests the phone login screen against the BackendServer and holds the shared helpers the other
 * login and service tests import. startBackend points EnvironmentUtils host 0 at a fresh server
 * and logs out. savedUser reads the stored user, toastText reads the latest toast after idling,
 * and waitUntil polls while running the main looper. Tests type text, check the box and click,
 * then wait, because network replies are handled on other threads and posted back. tearDown
 * destroys the activity before the server shuts down.
 */
package com.calvenor.app.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calvenor.app.MainActivity;
import com.calvenor.app.R;
import com.calvenor.app.widget.mywebview.WebActivity;
import com.calvenor.basemvvm.bean.UserInfoBean;
import com.calvenor.basemvvm.manager.UserInfoDataManager;
import com.calvenor.basemvvm.network.EnvironmentUtils;
import com.calvenor.basemvvm.utils.SPConstantsManager;
import com.calvenor.common.util.AndroidUtils;
import com.calvenor.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static final String PHONE = "13800138000";

    private BackendServer server;
    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
        // The double-click guard is static and Robolectric restarts the clock for each test:
        // a click on another view makes it forget an earlier test's sendCode click.
        AndroidUtils.isFastDoubleClick(new View(activity));
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        server.shutdown();
    }

    @Test
    public void phoneLoginRequestsCodeSavesUserAndOpensMain() {
        type(R.id.phone_number, PHONE);
        activity.findViewById(R.id.sendCode).performClick();
        idle();
        // Requesting a code swaps the send button for the countdown, which starts at 60 seconds.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.count_down).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sendCode).getVisibility());
        assertEquals("60秒", ((TextView) activity.findViewById(R.id.count_down)).getText().toString());
        // The server only holds a code for the phone once it has handled the request, which can
        // finish after the click returns.
        waitUntil(() -> server.smsCodeFor(PHONE) != null);

        type(R.id.code, server.smsCodeFor(PHONE));
        ((CheckBox) activity.findViewById(R.id.agree)).setChecked(true);
        // Submit is enabled once both fields are filled and the agreement is checked.
        assertTrue(activity.findViewById(R.id.submit).isEnabled());
        activity.findViewById(R.id.submit).performClick();
        // The activity finishes once the login reply is handled, so that is the signal to check
        // what it started and saved.
        waitUntil(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        UserInfoBean.DataBean user = savedUser();
        assertNotNull(user);
        assertNotNull(user.getAccess_token());
    }

    @Test
    public void refusesBadNumberUncheckedAgreementAndWrongCode() {
        // An eleven-digit number the activity refuses before any request, so no countdown appears.
        type(R.id.phone_number, "12345678901");
        activity.findViewById(R.id.sendCode).performClick();
        assertEquals("手机号输入有误", toastText());
        assertEquals(View.GONE, activity.findViewById(R.id.count_down).getVisibility());
        // Submit applies the same number check and shows the same toast.
        activity.findViewById(R.id.submit).performClick();
        assertEquals("手机号输入有误", toastText());

        type(R.id.phone_number, PHONE);
        type(R.id.code, "0000");
        activity.findViewById(R.id.submit).performClick();
        // With a valid number but the agreement unchecked, the agreement toast comes first and no
        // request is sent.
        assertEquals("请先阅读并同意相关协议", toastText());

        ((CheckBox) activity.findViewById(R.id.agree)).setChecked(true);
        activity.findViewById(R.id.submit).performClick();
        waitUntil(() -> "验证码错误".equals(toastText()));
        // A wrong code leaves the screen open, starts nothing and saves no user.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(savedUser());
    }

    /** A login the server refuses with a plain error, not a business code, shows the server's message. */
    @Test
    public void plainLoginErrorShowsTheServersMessage() throws Exception {
        MockWebServer plain = new MockWebServer();
        // One queued reply with code 500 and a message; the activity shows that message as the
        // toast.
        plain.enqueue(new MockResponse().setBody("{\"code\":500,\"message\":\"服务器繁忙\"}"));
        // Host 0 is replaced just as in startBackend, followed by the same switchEnvironment(0),
        // but this time it points at this one-reply server.
        EnvironmentUtils.HOSTS2[0] = plain.url("/").toString();
        EnvironmentUtils.switchEnvironment(0);
        type(R.id.phone_number, PHONE);
        type(R.id.code, "123456");
        ((CheckBox) activity.findViewById(R.id.agree)).setChecked(true);
        activity.findViewById(R.id.submit).performClick();
        waitUntil(() -> "服务器繁忙".equals(toastText()));
        // The loading dialog must close on this error path as well.
        assertFalse(activity.getLoadingDialog().isShowing());
        plain.shutdown();
    }

    @Test
    public void termsLinksOpenTheirH5PagesInWebActivity() {
        // links and pages are parallel arrays: the view at index i must open the page at index i.
        int[] links = {R.id.service_tips, R.id.privacy_tips};
        String[] pages = {"service.html", "privacy.html"};
        for (int i = 0; i < links.length; i++) {
            activity.findViewById(links[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, intent).setup();
            WebView webView = findWebView(web.get().findViewById(R.id.my_web_view));
            // The expected URL is H5_URLS[0] plus the page name; index 0 matches the environment
            // startBackend selected.
            assertEquals(EnvironmentUtils.H5_URLS[0] + pages[i], shadowOf(webView).getLastLoadedUrl());
            // Each WebActivity is destroyed before the next link opens its own.
            web.pause().stop().destroy();
        }
    }

    /**
     * Depth-first search that returns the first WebView under the view, or null if none; a view
     * that is not a ViewGroup ends the loop at once.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static UserInfoBean.DataBean savedUser() {
        // Returns null while no user is stored, which is the state startBackend leaves after
        // logout.
        return (UserInfoBean.DataBean) UserInfoDataManager.getInstance().getObjectFromShare(SPConstantsManager.USER_INFO_DATA);
    }

    /** utilcode's ToastUtils shows its own view; the text is in its android:id/message. */
    public static String toastText() {
        // Toasts are posted to the main looper, so it is idled first; the result is null if no
        // toast has shown since the last reset.
        idle();
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the backend stand-in and points the app's API host at it, with no user logged in. */
    public static BackendServer startBackend() throws Exception {
        BackendServer server = new BackendServer();
        server.start();
        // An empty path gives the server's root URL as the API host.
        EnvironmentUtils.HOSTS2[0] = server.url("");
        EnvironmentUtils.switchEnvironment(0);
        // Logging out here means savedUser is null until a test's login succeeds.
        UserInfoDataManager.getInstance().logout();
        return server;
    }

    /**
     * Polls for up to 10 seconds. Each round first idles the main looper so posted replies run,
     * then tests the condition, then sleeps 20 ms. A condition met by already-posted work
     * therefore passes on the first round. A timeout or an interrupt fails with AssertionError.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
